package app.online

import android.content.Context
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.nav.AppViewModel
import app.settings2.SessionStore
import com.velteno.jallalor.ui.MainActivity
import com.velteno.jallalor.ui.TestServer
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode
import stubs.server.TOURNAMENT_PRICE

/** The tournament route: joining costs the entry price and lists the player in its ranking. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TournamentTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Logs in as a new player holding [coins], opens the tournament and taps Join. */
    private fun joinWith(name: String, coins: Int) {
        val store = TestServer.server.store
        val session = store.register(name, "FR")
        store.update(session) { it.copy(coins = coins) }
        SessionStore(ApplicationProvider.getApplicationContext<Context>()).apply {
            setAccessToken(session.accessToken)
            setRefreshToken(session.refreshToken)
        }
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(20_000) { AppViewModel.instance.config.value?.username == name }
        compose.runOnIdle { AppViewModel.instance.navigate(AppViewModel.Scene.Tournament) }
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Join")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Join").performClick()
        compose.waitForIdle()
    }

    private fun coinsHeld(name: String) = TestServer.server.players.first { it.username == name }.coins

    @Test
    fun joiningTakesThePriceAndListsThePlayerInTheRanking() {
        joinWith("Joiner", 120)
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Joiner")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals(120 - TOURNAMENT_PRICE, AppViewModel.instance.config.value!!.coins)
        assertEquals(120 - TOURNAMENT_PRICE, coinsHeld("Joiner"))
    }

    @Test
    fun joiningWithTooFewCoinsIsRefused() {
        joinWith("Short one", TOURNAMENT_PRICE - 1)
        compose.onNodeWithText("Join").assertExists()
        assertEquals(TOURNAMENT_PRICE - 1, AppViewModel.instance.config.value!!.coins)
        assertEquals(TOURNAMENT_PRICE - 1, coinsHeld("Short one"))
    }
}
