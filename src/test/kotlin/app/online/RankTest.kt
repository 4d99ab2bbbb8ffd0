/*
 * Checks the online ranking overlay against the shared test server. Before any test, two players
 * are registered in the server's store with fixed scores. The test then opens the Rank overlay
 * through the app's view model and compares where the two names are drawn on screen. Last, it
 * computes the player's own rank from the server's list and expects the overlay to show the same
 * number.
 */
package app.online

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.nav.AppViewModel
import com.velteno.jallalor.ui.MainActivity
import com.velteno.jallalor.ui.TestServer
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode

/** The online ranking overlay: the players the server holds, by score, and the player's own rank. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
class RankTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun theRankingShowsTheHeldPlayersByScore() {
        // The player's id is read from this config below, so the test waits until the app has
        // loaded it.
        compose.waitUntil(20_000) { AppViewModel.instance.config.value != null }
        compose.runOnUiThread { AppViewModel.instance.setOverlay(AppViewModel.Scene.Rank) }
        // Waiting for the lower-scored name means the ranked list has arrived from the server and
        // been drawn.
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Rank second")).fetchSemanticsNodes().isNotEmpty() }
        val top = compose.onNodeWithText("Rank top").fetchSemanticsNode().boundsInRoot.top
        val second = compose.onNodeWithText("Rank second").fetchSemanticsNode().boundsInRoot.top
        // A smaller top in root coordinates is higher on screen, so the 900-point player must be
        // drawn above the 800-point one.
        assertTrue(top < second)
        val me = AppViewModel.instance.config.value!!.id
        // The rank is 1-based: indexOfFirst gives the position in the score-descending list, so if
        // the player is third it returns 2 and the expected label reads "Your rank: 3".
        // sortedByDescending is stable, so tied scores keep the server's list order.
        val myRank = TestServer.server.players.sortedByDescending { it.score }.indexOfFirst { it.id == me } + 1
        compose.onNodeWithText("Your rank: $myRank").assertExists()
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // @BeforeClass runs before the rule launches the activity, so both players already
            // exist when the app first asks for the ranking.
            val store = TestServer.server.store
            // Registered second but scored higher: the ranking puts it first.
            store.update(store.register("Rank second", "FR")) { it.copy(score = 800) }
            store.update(store.register("Rank top", "DE")) { it.copy(score = 900) }
        }
    }
}
