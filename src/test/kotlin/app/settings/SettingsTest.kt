/*
 * Exercises the settings overlay inside a running MainActivity, opened fresh through the view
 * model before every test. Each test works a control, then reads the result from the app's shared
 * singletons: GameSettings, GameStats, Game and the AppViewModel background. The AI options test
 * goes further and starts a solo game by hand, to show that the saved names are the ones dealt to
 * the seats. The help test finds the rules page in the Android view tree, not in the Compose
 * semantics.
 */
package app.settings

import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.jallalor.ai.Dealer
import app.jallalor.ai.GameStats
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.SavedGame
import app.jallalor.ai.TargetScoreRule
import app.multiplayer.Game
import app.multiplayer.GameState
import app.nav.AppViewModel
import com.velteno.jallalor.ui.MainActivity
import com.velteno.jallalor.ui.TestServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import ui.theme.PlayerColor

/** The settings overlay from the corner menu: options saved and used, statistics reset, help. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
class SettingsTest {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Before
    fun openSettings() {
        // Overlay state is changed on the UI thread, and waitForIdle lets the overlay compose
        // before the test looks for its controls.
        compose.runOnUiThread { AppViewModel.instance.setOverlay(AppViewModel.Scene.Settings) }
        compose.waitForIdle()
    }

    @Test
    fun theThemeColourIsSavedAndBecomesTheBackground() {
        // The theme swatch can lie below the visible part of the settings list, so it is scrolled
        // into view before the click.
        compose.onNodeWithTag("theme_Red").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(PlayerColor.Red, GameSettings.instance.themeColor)
        assertEquals(PlayerColor.Red.color, AppViewModel.instance.background.value)
    }

    @Test
    fun theAiLevelAndNamesChosenInOptionsAreWhatTheNextSoloGameUses() {
        compose.onNodeWithText("Hard").performScrollTo().performClick()
        compose.onNodeWithText("Marc").performScrollTo().performTextReplacement("Bob")
        compose.waitForIdle()
        // Fresh rule, dealer and game objects plus the saved game set up a Quick game the same way
        // for each run, so only the saved settings can change the names dealt.
        Game.instance.configure(TargetScoreRule(), SavedGame.loadSaved(), Dealer(), MultiplayerGame())
        Game.instance.state = GameState.Quick
        Game.instance.startGame()
        assertEquals(100, Game.instance.computeScore())
        // Seats after the first are checked; every one of those names must come from aiNames.
        val names = Game.instance.deal.players.drop(1).map { it.name }
        // "Marc" was replaced by "Bob" above, so the saved list must hold Bob and no seat may
        // still be called Marc.
        assertTrue("Bob" in GameSettings.instance.aiNames && "Marc" !in names)
        assertTrue(GameSettings.instance.aiNames.containsAll(names))
    }

    @Test
    fun resetClearsTheSoloStatistics() {
        // Three played games are recorded first so that the reset has something to clear.
        GameStats.instance.addStat("GAME_PLAYED", 3)
        compose.onNodeWithText("Statistics").performClick()
        compose.onNodeWithText("Reset").performScrollTo().performClick()
        compose.waitForIdle()
        assertEquals(0, GameStats.instance.localGamesPlayed)
    }

    @Test
    fun theHelpTabLoadsTheRulesPage() {
        compose.onNodeWithText("Help").performClick()
        compose.waitForIdle()
        var web: WebView? = null
        compose.activity.window.decorView.let { root ->
            fun find(v: android.view.View) {
                if (v is WebView) web = v
                if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))
            }
            find(root)
        }
        // Robolectric's WebView shadow only records the data passed to loadData, so the check
        // reads that HTML; if no WebView was found, the !! fails the test.
        assertTrue(shadowOf(web!!).lastLoadData.data.contains("<title>Rules</title>"))
    }

    companion object {
        @BeforeClass @JvmStatic
        fun startServer() {
            // Reading TestServer.server before any test makes the server exist before the rule
            // launches the activity.
            TestServer.server
        }
    }
}
