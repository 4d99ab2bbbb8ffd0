/*
 * Drives the private-room flow through the UI against TestServer, while plain OkHttp calls and
 * sockets act as the other players. call and register reach the server's HTTP API, join opens a
 * joiner's socket and collects what it receives, and tapInRow finds a waiting-room icon by its
 * screen position. While the test holds the lock on TestServer.server.rooms, server work that
 * locks it cannot proceed. This keeps the saved room's resume unanswered and the first create
 * request pending while the test acts.
 */
package com.velteno.jallalor.ui

import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.ads.LocalSettings
import app.multiplayer.Game
import app.nav.AppViewModel
import app.session.SocketService
import app.ui.garrevo.GarreVoViewModel
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Home -> Multiplayer -> Play with friends (a saved room's resume times out) -> "+" creates a room -> two
 * joiners (OkHttp sockets of this test) wait; the host accepts one and refuses the other -> Start: the free
 * seats become AI.
 */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
class PrivateRoomTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val client = OkHttpClient()
    private val gson = Gson()

    /**
     * Sends a GET when body is null, because Request.Builder defaults to GET, and a JSON POST
     * otherwise; the token always goes in the Authorization header.
     */
    private fun call(path: String, token: String, body: String? = null): String {
        val request = Request.Builder().url(System.getProperty("jallalor.server")!! + path).header("Authorization", token)
        body?.let { request.post(it.toRequestBody("application/json".toMediaType())) }
        return client.newCall(request.build()).execute().use { it.body!!.string() }
    }

    /**
     * With the looper PAUSED, tasks posted to the main thread run only when it is idled, so each
     * poll drains them before testing the condition.
     */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun tap(text: String) {
        waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        // The display check makes a node that exists but is off screen fail here instead of being
        // clicked.
        compose.onNodeWithText(text).assertIsDisplayed().performClick()
    }

    /**
     * Registration sends an empty Authorization header; the new access token is cast out of the
     * decoded map.
     */
    private fun register(name: String) =
        gson.fromJson(call("auth/register", "", """{"username":"$name","country_code":"FR"}"""), Map::class.java)["access_token"] as String

    /** Opens a joiner's socket to [room]; gives it and the messages it gets. */
    private fun join(token: String, room: Map<*, *>): Pair<WebSocket, List<Map<*, *>>> {
        // A thread-safe list, because onMessage runs on an OkHttp thread while the test thread
        // searches the list.
        val received = CopyOnWriteArrayList<Map<*, *>>()
        return client.newWebSocket(Request.Builder().url(room["host"] as String).header("Authorization", token).build(),
            object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) { received.add(gson.fromJson(text, Map::class.java)) }
            }) to received
    }

    /** Taps the [n]th icon, left to right, of the waiting room's row of [name] (0 accepts, 1 refuses). */
    private fun tapInRow(name: String, n: Int) {
        val row = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot
        val clickables = compose.onAllNodes(hasClickAction())
        // Keeps the clickables whose vertical centre lies inside the name's bounds: for a row
        // spanning y 100 to 140, an icon centred at 120 is kept and one at 160 is dropped.
        val icons = clickables.fetchSemanticsNodes().withIndex().filter { it.value.boundsInRoot.center.y in row.top..row.bottom }
        // Sorting by left edge makes n count from the left, so 0 is the leftmost icon of the row.
        clickables[icons.sortedBy { it.value.boundsInRoot.left }[n].index].assertIsDisplayed().performClick()
    }

    @Test
    fun hostCreatesARoomAcceptsAJoinerRefusesAnotherAndStarts() {
        // Touches TestServer.server before launch so its initialization runs first.
        TestServer.server
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        tap("Multiplayer")
        // A saved room whose resume gets no answer (the stand-in's rooms held) gives up after 20 s: the
        // list shows.
        LocalSettings.getInstance().lastHostPrivate = System.getProperty("jallalor.server")!!.replace("http", "ws") + "game/socket?room=gone"
        // A start time of now, in seconds, makes the saved room look recent enough for a resume to
        // be tried.
        LocalSettings.getInstance().lastHostStartTimePrivate = System.currentTimeMillis() / 1000
        synchronized(TestServer.server.rooms) {
            tap("Play with friends")
            // The listener switching to GarreVoViewModel marks the resume attempt as started, so
            // the 21 s advanced next pass its 20 s limit while the lock still withholds any
            // answer.
            waitFor { SocketService.instance.listener is GarreVoViewModel }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        }
        // Refresh appears only once the room list shows.
        waitFor { compose.onAllNodes(hasText("Refresh")).fetchSemanticsNodes().isNotEmpty() }
        // The "+" icon: the clickable nearest the bottom-right corner.
        val clickables = compose.onAllNodes(hasClickAction())
        // The largest bottom plus right picks the bottom-right node, so an icon at 700, 340 (sum
        // 1040) beats one at 40, 340 (sum 380).
        val plus = clickables.fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.bottom + it.value.boundsInRoot.right }.index
        clickables[plus].performClick()
        // A node with a set-text action is the dialog's room-name field.
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        // The dialog left by back while its request waits at the stand-in: reopened, it creates again.
        compose.onNode(hasSetTextAction()).performTextReplacement("Thursday")
        synchronized(TestServer.server.rooms) {
            tap("Create")
            // Back is pressed while the create request is held, so the dialog closes before the
            // server answers.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            waitFor { AppViewModel.instance.overlay.value == null }
        }
        // Once the lock is released, the held request still creates the Thursday room.
        waitFor { TestServer.server.rooms.rooms.any { it.title == "Thursday" } }
        clickables[plus].performClick()
        val spinner = hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)
        // Waiting for the indeterminate spinner to go ensures the reopened dialog is ready for
        // input.
        waitFor { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() && compose.onAllNodes(spinner).fetchSemanticsNodes().isEmpty() }
        compose.onNode(hasSetTextAction()).performTextReplacement("Friday")
        tap("Create")
        waitFor { AppViewModel.instance.scene.value == AppViewModel.Scene.GarreVoWaiting }

        // The joiners find the room in the list and open their sockets: the host sees them waiting.
        val token = register("Joiner")
        // The joiner lists the private rooms with its own token.
        val rooms = gson.fromJson(call("game/private?mm=1", token), List::class.java) as List<Map<*, *>>
        // single fails when no room or more than one room is titled Friday.
        val room = rooms.single { it["title"] == "Friday" }
        val me = AppViewModel.instance.config.value!!.id
        // The room's master is the app's player, who created it.
        assertEquals(me, room["master"])
        val (joiner, accepted) = join(token, room)
        val (second, refused) = join(register("Second"), room)
        // Both names appearing means the host sees both joiners waiting, each with its own row of
        // icons.
        waitFor { listOf("Joiner", "Second").all { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() } }
        tapInRow("Joiner", 0)
        waitFor { accepted.any { it["event"] == "join" } }
        tapInRow("Second", 1)
        waitFor { refused.any { it["event"] == "join" } }
        // Each joiner's first join event carries the host's choice: is_allowed true for the
        // accepted one, false for the refused one.
        assertEquals(true, accepted.first { it["event"] == "join" }["is_allowed"])
        assertEquals(false, refused.first { it["event"] == "join" }["is_allowed"])

        tap("Start")
        waitFor { AppViewModel.instance.scene.value == AppViewModel.Scene.Game }
        val deal = Game.instance.deal
        assertEquals(room["id"], deal.gameId)
        // Two human seats (the host and the accepted joiner) and two AI seats filling the free
        // places.
        assertEquals(listOf(false, false, true, true), deal.seats.map { it.ai })
        assertEquals(true, accepted.any { it["event"] == "start" })
        // Closing both sockets ends the joiners' connections at the end of the test.
        joiner.cancel()
        second.cancel()
    }
}
