/*
 * Drives the tournament screen as a freshly registered player whose coin count the test sets. Each
 * test creates that player on the shared server store, then writes its tokens into the app's
 * SessionStore. After that it launches MainActivity itself and walks Home, then Multiplayer, then
 * Tournament to reach Join. After the tap, coins are checked in two places: the app's config and
 * the server's player list. A successful join also leads on to Play, which must switch the scene
 * to Game with the game in Tournament state.
 */
package app.online

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.multiplayer.Game
import app.multiplayer.GameState
import app.nav.AppViewModel
import app.settings2.SessionStore
import com.velteno.jallalor.ui.MainActivity
import com.velteno.jallalor.ui.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import stubs.server.TOURNAMENT_PRICE

/**
 * The tournament route: joining costs the entry price and lists the player in its ranking; its Play
 * starts a game in Tournament mode.
 */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
class TournamentTest {
    /**
     * An empty rule launches no activity, so each test can store the session tokens before it
     * starts MainActivity itself.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Logs in as a new player holding [coins], opens the tournament and taps Join; gives the app. */
    private fun joinWith(name: String, coins: Int): ActivityScenario<MainActivity> {
        val store = TestServer.server.store
        val session = store.register(name, "FR")
        // The coins are set on the server's record, which is what decides whether the entry price
        // can be paid.
        store.update(session) { it.copy(coins = coins) }
        // The tokens are saved before launch, and the wait below on the username shows that the
        // app then starts as this registered player.
        SessionStore(ApplicationProvider.getApplicationContext<Context>()).apply {
            setAccessToken(session.accessToken)
            setRefreshToken(session.refreshToken)
        }
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(20_000) { AppViewModel.instance.config.value?.username == name }
        // The back key closes the release notes that a returning player sees first.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap("Multiplayer")
        tap("Tournament")
        // Join only appears once the tournament has loaded, so the layout checks below wait for
        // it.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Join")).fetchSemanticsNodes().isNotEmpty() }
        // The title, the time left and Join each show on their own.
        val shown = listOf("Tournament", "Time remaining", "Join").map { compose.onNodeWithText(it).assertIsDisplayed().fetchSemanticsNode().boundsInRoot }
        // Each pair is compared once: element i is checked only against the elements after it, so
        // the three labels give three overlap checks.
        shown.forEachIndexed { i, a -> shown.drop(i + 1).forEach { assertFalse(a.overlaps(it)) } }
        compose.onNodeWithText("Join").performClick()
        // Idling lets the join request and the recomposition that follows finish before the caller
        // reads coins or text.
        compose.waitForIdle()
        return scenario
    }

    private fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun tap(text: String) {
        waitFor { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText(text).performClick()
    }

    /**
     * first throws if no server player has this name, which fails the test at once.
     */
    private fun coinsHeld(name: String) = TestServer.server.players.first { it.username == name }.coins

    @Test
    fun joiningTakesThePriceListsThePlayerInTheRankingAndPlaysATournamentGame() {
        val scenario = joinWith("Joiner", 120)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Joiner")).fetchSemanticsNodes().isNotEmpty() }
        // Starting from 120 coins, both the app's copy and the server's copy must have dropped by
        // exactly TOURNAMENT_PRICE.
        assertEquals(120 - TOURNAMENT_PRICE, AppViewModel.instance.config.value!!.coins)
        assertEquals(120 - TOURNAMENT_PRICE, coinsHeld("Joiner"))
        tap("Play")
        waitFor { AppViewModel.instance.scene.value == AppViewModel.Scene.Game }
        assertEquals(GameState.Tournament, Game.instance.state)
        scenario.close()
    }

    @Test
    fun joiningWithTooFewCoinsIsRefused() {
        // One coin below the price is the largest amount that must still be refused.
        joinWith("Short one", TOURNAMENT_PRICE - 1)
        compose.onNodeWithText("Join").assertExists()
        // A refused join leaves the coins untouched, in the app and on the server alike.
        assertEquals(TOURNAMENT_PRICE - 1, AppViewModel.instance.config.value!!.coins)
        assertEquals(TOURNAMENT_PRICE - 1, coinsHeld("Short one"))
    }
}
