/*
 * Covers the player's account screens in a launched app that talks to the shared test server.
 * launchHome starts MainActivity and waits until the player's name shows, then returns the
 * scenario and the player id. Each test opens an overlay by writing the scene straight into the
 * view model, works its fields, and closes it by setting the scene to null. The effect is then
 * checked on the server's player list or on screen. The recovery test runs two launches in a row
 * and clears the stored tokens between them, so that the second launch is a new player.
 */
package com.velteno.jallalor.ui

import android.content.Context
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.ads.LocalSettings
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene
import app.settings2.SessionStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

/** The player's account: the edit-player popup, linking and recovering, About, release notes. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AccountTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * These getters read the singletons on every use, so they always point at the instances that
     * exist at the time of the call.
     */
    private val server get() = TestServer.server
    private val vm get() = AppViewModel.instance

    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(20_000, condition)
    /**
     * Substring matching counts text that sits inside a longer label, such as a name within a
     * header.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitForText(text: String) = waitFor { shown(text) }
    private fun overlay(scene: Scene?) {
        // The scene is set on the UI thread once pending work has run, and the following
        // waitForIdle lets the overlay finish composing.
        compose.runOnIdle { vm.overlay.value = scene }
        compose.waitForIdle()
    }

    /** Launches the app and waits for Home with a player; answers the player's id. */
    private fun launchHome(): Pair<ActivityScenario<MainActivity>, String> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        waitFor { AppViewModel.instance.config.value != null }
        waitForText(vm.config.value!!.username)
        return scenario to vm.config.value!!.id
    }

    private fun serverPlayer(id: String) = server.players.first { it.id == id }

    @Test
    fun aRenameThroughThePopupReachesTheServerAndTheHeader() {
        val (_, id) = launchHome()
        val old = vm.config.value!!.username
        overlay(Scene.EditPlayer)
        // onNode expects exactly one match, so this assumes the popup has a single editable field.
        val field = compose.onNode(hasSetTextAction())
        // 16 characters: the field refuses the edit and keeps the name.
        field.performTextReplacement("ABCDEFGHIJKLMNOP")
        field.assert(hasText(old))
        // At 15 characters the new name is one character under the refused length.
        field.performTextReplacement("Fifteen Chars 1")
        // The server is checked only after the popup has closed.
        overlay(null)
        waitFor { serverPlayer(id).username == "Fifteen Chars 1" }
        waitForText("Fifteen Chars 1")
    }

    @Test
    fun aLinkedAccountIsRecoveredOnAFreshInstall() {
        val (first, id) = launchHome()
        overlay(Scene.Link)
        // Fields are taken in semantics order: the first gets the address, the second the
        // password.
        val fields = compose.onAllNodes(hasSetTextAction())
        fields[0].performTextReplacement("me@example.com")
        fields[1].performTextReplacement("secret")
        compose.onNodeWithText("Link").performClick()
        waitForText("Account linked.")
        // The stored password is 64 characters long, not the six characters typed.
        assertEquals(64, serverPlayer(id).password!!.length)
        // OK goes back to the form: the update form, now that the account is linked.
        compose.onNodeWithText("OK").performClick()
        waitForText("Account linked to me@example.com.")
        // The first activity is closed before the second launch, so only one app instance talks to
        // the server.
        first.close()

        // A fresh install: no tokens, a new player registered.
        SessionStore(ApplicationProvider.getApplicationContext<Context>()).clearTokens()
        val (_, other) = launchHome()
        assertTrue(other != id)
        overlay(Scene.Link)
        val again = compose.onAllNodes(hasSetTextAction())
        again[0].performTextReplacement("me@example.com")
        again[1].performTextReplacement("secret")
        compose.onNodeWithText("Link").performClick()
        // Linking an address that is already linked offers to retrieve that account.
        waitForText("Retrieve my account")
        compose.onNodeWithText("Retrieve my account").performClick()
        waitForText("Account linked.")
        // Retrieval switches the app back to the first player's id.
        assertEquals(id, vm.config.value!!.id)
        overlay(null)
        waitForText(serverPlayer(id).username)
    }

    @Test
    fun aboutAndTheReleaseNotesOpenAndClose() {
        launchHome()
        overlay(Scene.About)
        waitForText("Version 2.1.19")
        overlay(null)
        waitFor { !shown("Version 2.1.19") }
        // Resetting the flag marks the release notes as unseen; closing them must set it back to
        // true.
        LocalSettings.getInstance().didShowMessage = false
        overlay(Scene.ReleaseNotes)
        waitForText("What is new")
        overlay(null)
        waitFor { LocalSettings.getInstance().didShowMessage == true }
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            TestServer.server
        }
    }
}
