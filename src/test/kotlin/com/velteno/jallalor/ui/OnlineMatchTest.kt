package com.velteno.jallalor.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import app.settings.GameSettings
import org.junit.Assert.assertTrue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.Hand
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.OrderedCard
import org.robolectric.annotation.Config
import app.jallalor.stateMachine.GameStatePlay
import app.jallalor.stateMachine.TakeState
import cards.CardModel
import cards.CardModel.CardZone
import java.time.Duration
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.multiplayer.Game
import app.gameboard.coroutines.GameViewModel
import app.nav.AppViewModel
import com.google.gson.Gson
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode
import java.util.concurrent.CopyOnWriteArrayList
import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Home -> Multiplayer -> Play -> Waiting -> the stand-in fills the room and starts the game; a
 * second player (an OkHttp socket of this test) shares the room.
 */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
class OnlineMatchTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server get() = TestServer.server
    private val received = CopyOnWriteArrayList<Map<*, *>>()
    private val client = OkHttpClient()
    private val gson = Gson()

    private fun post(path: String, body: String, token: String? = null): Map<*, *> {
        val request = Request.Builder().url(System.getProperty("jallalor.server")!! + path)
            .post(body.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", it) }
        return client.newCall(request.build()).execute().use { gson.fromJson(it.body!!.string(), Map::class.java) }
    }

    /** The second player: registers, asks for a match and opens the socket it is given. */
    private fun otherPlayer(): WebSocket {
        val token = post("auth/register", """{"username":"Other","country_code":"FR"}""")["access_token"] as String
        server.store.update(server.store.session(token)) { it.copy(score = 1234) }
        val host = post("game/match-making", """{"private":false,"slots":4}""", token)["game_host"] as String
        return client.newWebSocket(Request.Builder().url(host).header("Authorization", token).build(), object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) { received.add(gson.fromJson(text, Map::class.java)) }
        })
    }

    /** Socket messages are posted to the main looper from OkHttp's threads: run them while waiting. */
    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    @Test
    fun playWaitsStartsWithTheRoomsSeedResumesAfterADropAndPlaysADealOverTheSocket() {
        TestServer.server.rooms.timer = 30
        ActivityScenario.launch(MainActivity::class.java)
        waitFor { compose.onAllNodes(hasText("Multiplayer")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Multiplayer").performClick()
        waitFor { compose.onAllNodes(hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Play").performClick()
        waitFor { compose.onAllNodes(hasText("Online game")).fetchSemanticsNodes().isNotEmpty() }
        val me = AppViewModel.instance.config.value!!.id
        val seated = { server.rooms.rooms.lastOrNull()?.seats?.any { it["id"] == me } == true }
        // The countdown shows on screen; the back icon (the clickable nearest the top-left corner)
        // leaves the wait, the stand-in frees the seat, and Play waits again without an error.
        val countdown = hasText("The game starts in", substring = true)
        waitFor { seated() && compose.onAllNodes(countdown).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(countdown).assertIsDisplayed()
        val clickables = compose.onAllNodes(hasClickAction())
        clickables[clickables.fetchSemanticsNodes().withIndex().minBy { it.value.boundsInRoot.run { left + top } }.index].performClick()
        waitFor { server.rooms.rooms.none { room -> room.seats.any { it["id"] == me } } }
        server.rooms.timer = 2
        waitFor { compose.onAllNodes(hasText("Play")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Play").performClick()
        waitFor(seated)
        val other = otherPlayer()

        // The stand-in fills the two free seats with AI and starts: the app plays the room's game.
        waitFor { received.any { it["event"] == "start" } && AppViewModel.instance.scene.value == AppViewModel.Scene.Game }
        val start = received.first { it["event"] == "start" }
        val room = server.rooms.rooms.last()
        val deal = Game.instance.deal
        assertEquals(room.id, deal.gameId)
        assertEquals(me, deal.masterId)
        assertEquals((start["seed"] as Double).toLong(), room.seed)
        assertEquals(listOf(false, false, true, true), deal.seats.map { it.ai })
        assertNull(AppViewModel.instance.snackbar.value.currentSnackbarData)
        // Each seat shows its trophies (its server score): the other player's 1234.
        waitFor { compose.onAllNodes(hasText("1234")).fetchSemanticsNodes().isNotEmpty() }

        // An action this version doesn't know is passed over; the other player's next action
        // reaches the app as the next event.
        other.send("""{"action":"wave","game":"jallalor","index":2,"next":[0]}""")
        other.send("""{"action":"ready","game":"jallalor","index":3,"next":[0]}""")
        waitFor { Game.instance.deal.lastEventId == 3 }

        // A dropped socket: the app reconnects, gets the room's history back and stays in the game.
        val socket = app.session.SocketService::class.java.getDeclaredField("webSocket").apply { isAccessible = true }
        (socket.get(app.session.SocketService.instance) as WebSocket).cancel()
        // One main-thread task at a time: the drop shows Resume before any reply of the reconnect runs.
        val main = shadowOf(Looper.getMainLooper())
        var tries = 0
        while (AppViewModel.instance.overlay.value != AppViewModel.Scene.Resume) {
            check(tries++ < 4000) { "no Resume" }
            if (main.isIdle) Thread.sleep(5) else main.runOneTask()
        }
        waitFor { room.sockets.containsKey(me) && received.any { it["event"] == "connect" } && AppViewModel.instance.overlay.value == null }
        compose.waitForIdle()
        assertEquals(AppViewModel.Scene.Game, AppViewModel.instance.scene.value)
        assertEquals(3, Game.instance.deal.lastEventId)
        assertEquals(room.id, Game.instance.deal.gameId)

        // Play: the app passes when asked and taps a legal card at its turn; the other player passes
        // or plays a legal card of its seat when its turn comes. The app's card reaches the other
        // player as a relayed "play", and the turn moves on to the other player's seat.
        val game = Game.instance.deal as MultiplayerGame
        val seat = game.toRelativeIndex(1)
        var answered = -1
        var mine: CardModel? = null
        var played: Any? = null
        // Until a card of the app is relayed with the other player's seat next (the app may close a trick instead).
        val passedOn = { received.any { it["event"] == "play" && it["player"] == me && it["next"] == listOf(1.0) } }
        val step = {
            val state = game.eventQueue.current
            val index = game.eventQueue.round
            if (state?.options() == arrayListOf(seat) && answered != game.eventQueue.round) {
                answered = game.eventQueue.round
                if (state is TakeState) other.send("""{"action":"take","game":"jallalor","color":-1,"index":$index,"next":[2]}""")
                if (state is GameStatePlay) {
                    val hand = (game.players[seat] as GamePlayer).hand as Hand
                    val card = hand.discards.map { it as OrderedCard }.first { hand.canPlay(it, ArrayList(game.trickCards.map { c -> c as OrderedCard }), game.trumpSuit!!) }
                    other.send("""{"action":"play","game":"jallalor","card":${card.sortKey},"index":$index,"next":[2]}""")
                }
            }
            if ((state as? TakeState)?.options() == arrayListOf(0) && Game.instance.extraSave?.waitingForHuman?.value == true) {
                val pass = hasText("Pass") and hasClickAction()
                if (compose.onAllNodes(pass).fetchSemanticsNodes().isNotEmpty()) compose.onNode(pass).performClick()
            }
            if (played !== state && state is GameStatePlay && state.options() == arrayListOf(0) &&
                Game.instance.table!!.cards.any { it.position == CardZone.Hand && it.canPlay }) {
                mine = Game.instance.table!!.cards.filter { it.position == CardZone.Hand && it.canPlay }.maxBy { it.zIndex }
                played = state
                playByTapping(mine!!)
            }
        }
        until(300_000) { step(); passedOn() }
        val play = received.last { it["event"] == "play" && it["player"] == me }
        assertEquals(listOf(1.0), play["next"])
        assertEquals(mine!!.card.sortKey, (play["card"] as Double).toInt())
        until(10_000) { game.eventQueue.current?.options() == arrayListOf(seat) }

        // The deal is played to its end: the other player saw the 24 cards of the three other seats.
        until(600_000) { step(); Game.instance.extraSave?.roundOver?.value == true }
        assertEquals(24, received.count { it["event"] == "play" })
        // The player lets the score stand: its AFK time runs out (20 s of real time, while the engine's own 8 s
        // auto-ready waits), the app readies its seat and shows the AFK overlay; the other player is
        // not ready: the board says so. "I am back" closes the overlay.
        val afk = (Game.instance.extraSave as GameViewModel).isPassVisible
        // (Each idle moves the engine's clock a frame: a slow loop keeps it well under 8 s.)
        for (t in 0..400) if (!afk.value) { Thread.sleep(80); shadowOf(Looper.getMainLooper()).idle() }
        waitFor { compose.onAllNodes(hasText("Waiting for the other players...")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("I am back").performClick()
        waitFor { compose.onAllNodes(hasText("I am back")).fetchSemanticsNodes().isEmpty() }
        // The other player readies: the next deal starts and the waiting message goes.
        other.send("""{"action":"ready","game":"jallalor","index":${game.eventQueue.round},"next":[0]}""")
        until(20_000) { game.eventQueue.current is TakeState && compose.onAllNodes(hasText("Waiting for the other players...")).fetchSemanticsNodes().isEmpty() }

        // Reactions show with no-ads time. The hint button (bottom end) opens the picker unless emojis are hidden;
        // a reaction tapped reaches the other player and shows on the local seat.
        GameSettings.instance.noAdsTime = System.currentTimeMillis() + 3_600_000
        val icons = hasClickAction() and !hasText("", substring = true) and !SemanticsMatcher.keyIsDefined(SemanticsProperties.TestTag)
        val tapHint = { compose.onAllNodes(icons).run { get(fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.run { right + bottom } }.index) }.performClick() }
        val picker = hasContentDescription("r5")
        GameSettings.instance.emojiEnabled = false
        tapHint()
        compose.waitForIdle()
        assertTrue(compose.onAllNodes(picker).fetchSemanticsNodes().isEmpty())
        GameSettings.instance.emojiEnabled = true
        tapHint()
        waitFor { compose.onAllNodes(picker).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(picker).performClick()
        waitFor { received.any { it["event"] == "react" && it["reaction"] == "r5" } }
        assertEquals("r5", (game.players[0] as GamePlayer).viewModel.reaction.value)
        assertTrue(compose.onAllNodes(picker).fetchSemanticsNodes().isEmpty())
        other.cancel()
    }

    /** Taps a legal card until it leaves the hand (a tap during its raise animation may be missed). */
    private fun playByTapping(card: CardModel) {
        var tries = 0
        until(10_000) {
            if (tries++ % 10 == 0) compose.onNodeWithTag(card.card.imageName).performTouchInput { click(Offset(width / 2f, 8f)) }
            card.position != CardZone.Hand
        }
    }

    /** Runs the main looper's clock (the engine's delays) and the frame clock until done() holds. */
    private fun until(ms: Long, done: () -> Boolean) {
        var left = ms
        while (!done()) {
            check(left > 0) { "timed out" }
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            left -= 100
        }
    }
}
