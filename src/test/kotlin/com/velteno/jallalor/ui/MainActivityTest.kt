/*
 * Robolectric UI tests that launch MainActivity against the shared TestServer and tell its two
 * startups apart by counting server.players. launchAndWaitForNewPlayer records the count,
 * launches, waits for the count to grow and then for Home to show the newest player's username,
 * and asserts that exactly one player was added. storeTokens writes tokens through SessionStore
 * before launch, so the activity starts with them in place.
 */
package com.velteno.jallalor.ui

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.settings2.SessionStore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

/** The start: MainActivity registers or logs in with the server stand-in and reaches Home. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun launch() = ActivityScenario.launch(MainActivity::class.java)

    /**
     * Polls the semantics tree for up to 20 s until some node carries the text; waitUntil throws
     * on timeout, which fails the test.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Launches the app, waits for a newly registered player and for Home to show its name. */
    private fun launchAndWaitForNewPlayer() {
        val before = server.players.size
        launch()
        // The server count is awaited first because the username to look for is only known once
        // the new player exists.
        compose.waitUntil(20_000) { server.players.size > before }
        waitForText(server.players.last().username)
        // Exactly one more player: a second registration during startup fails here.
        assertEquals(before + 1, server.players.size)
    }

    private fun storeTokens(access: String, refresh: String) {
        val store = SessionStore(ApplicationProvider.getApplicationContext<Context>())
        store.setAccessToken(access)
        store.setRefreshToken(refresh)
    }

    @Test
    fun aFirstLaunchRegistersAndShowsTheNewPlayerOnHome() {
        launchAndWaitForNewPlayer()
    }

    @Test
    fun aStoredTokenLogsInInsteadOfRegistering() {
        val body = """{"username":"Stored one","country_code":"FR"}""".toRequestBody("application/json".toMediaType())
        // Registers over HTTP outside the app, so the player exists before launch and its tokens
        // come from the server.
        val answer = OkHttpClient().newCall(Request.Builder().url(baseUrl + "auth/register").post(body).build())
            .execute().use { it.body!!.string() }
        val tokens = com.google.gson.Gson().fromJson(answer, Map::class.java)
        storeTokens(tokens["access_token"] as String, tokens["refresh_token"] as String)
        val before = server.players.size
        launch()
        waitForText("Stored one")
        // An unchanged count shows that startup logged in with the stored tokens instead of
        // registering.
        assertEquals(before, server.players.size)
    }

    @Test
    fun aLoginAnswered404RegistersAgain() {
        storeTokens("unknown-access", "unknown-refresh")
        launchAndWaitForNewPlayer()
    }

    private val server get() = TestServer.server
    /**
     * Paths such as auth/register are appended directly; the !! fails at once when the property is
     * unset.
     */
    private val baseUrl get() = System.getProperty("jallalor.server")!!
}
