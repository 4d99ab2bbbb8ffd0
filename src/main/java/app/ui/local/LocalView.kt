/*
 * Draws the local-play menu: a back button, a quick game and a continue game choice, and a faint
 * image in the lower-left corner. Two remembered flags gate the clicks: leaving by back or quick
 * game clears showLocalView, and continue clears its own flag. Quick game asks the paywall manager
 * first, then either raises the view model's paywallOpen flag or sets the game state, starts the
 * game and navigates to the Game scene, in that order. Every size goes through scaleLinear or
 * scaleFontSize, so the layout follows the shared screen scale.
 */
package app.ui.local

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.AnalyticsLogger
import app.ads.PaywallManager
import app.ads.ReviewPrompt
import app.ads.ScreenTracker
import app.ads.SoundManager
import components.AnimatedBox
import app.ui.metrics.scaleFontSize
import app.ui.metrics.scaleLinear
import app.nav.AppViewModel
import app.multiplayer.Game
import app.multiplayer.GameState
import com.velteno.jallalor.R

/**
 * Only navigation and the paywall flag go through the view model; game, sound, tracking and
 * paywall state are read from their singleton instances.
 */
@Composable
fun LocalView(
    appViewModel: AppViewModel
) {
    // Passed as the enable flag of the back button and the quick-game box, so after leaving once
    // those targets no longer take clicks.
    var showLocalView by remember { mutableStateOf(true) }
    // Read only by the continue box and cleared by its own click, independently of showLocalView.
    var showContinueGame by remember { mutableStateOf(true) }
    // One scaled value sets both the back button's width and height, e.g. scale 2 gives 70 dp.
    val spacerSize = 35.scaleLinear().dp
    // Computed from the save's running flag on each composition; it only changes the alpha of the
    // continue content, not whether it can be clicked.
    val transparency = if (Game.instance.gameSave.isRunning) 1.0f else 0.5f;

    // The key is the constant true, so this runs once when the view enters composition, not on
    // recomposition.
    LaunchedEffect(true) {
        ScreenTracker.trackScreen("local_view", "LocalView")
        if (ReviewPrompt.instance.shouldRequestReview()) ReviewPrompt.instance.requestReview()
    }

    Box {
        // Back button
        Image(
            painter = painterResource(id = 2131231235),
            contentDescription = null,
            modifier = Modifier
                .size(spacerSize, spacerSize)
                .offset(25.scaleLinear().dp, 15.scaleLinear().dp)
                .clickable(enabled = showLocalView) {
                    SoundManager.instance.playButton()
                    // Cleared before goBack so the button is already disabled if the view
                    // recomposes before the scene changes.
                    showLocalView = false
                    appViewModel.goBack()
                }
        )

        // The two choices are centred on the whole screen, side by side.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Quick game
            AnimatedBox(
                isEnabled = showLocalView,
                content = {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Font scaling damps growth: at scale 2 the factor is 2^0.8, about 1.74,
                        // so this icon is about 174 dp instead of 200.
                        Image(
                            painter = painterResource(id = R.drawable.spades),
                            contentDescription = null,
                            modifier = Modifier.size(100.scaleFontSize().dp, 100.scaleFontSize().dp)
                        )
                        Spacer(modifier = Modifier.height(8.scaleFontSize().dp))
                        Text(
                            text = stringResource(R.string.QUICK_GAME),
                            color = Color.White,
                            fontSize = 18.scaleFontSize().sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                },
                onClick = {
                    SoundManager.instance.playButton()
                    val paywallManager = PaywallManager.instance;
                    if (paywallManager.shouldShowPaywall()) {
                        // When the paywall is due, nothing else changes: the game is not started,
                        // the scene stays, and showLocalView stays true so quick game can be
                        // tapped again.
                        appViewModel.paywallOpen.value = true
                    } else {
                        showLocalView = false
                        // The state is set before startGame is called, and navigation happens only
                        // after the game has been started.
                        Game.instance.state = GameState.Quick
                        Game.instance.startGame()
                        appViewModel.navigate(AppViewModel.Scene.Game)
                    }
                }
            )
            // Gap between the two choices, e.g. 180 dp at scale 1.5.
            Spacer(modifier = Modifier.width(120.scaleLinear().dp))

            // Continue game
            AnimatedBox(
                isEnabled = showContinueGame,
                content = {
                    Column(
                        modifier = Modifier.alpha(transparency),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Same scaled 100 size as the quick-game icon, so both choices line up.
                        Image(
                            painter = painterResource(id = 2131231245),
                            contentDescription = null,
                            modifier = Modifier.size(100.scaleFontSize().dp, 100.scaleFontSize().dp)
                        )
                        Spacer(modifier = Modifier.height(8.scaleFontSize().dp))
                        Text(
                            text = stringResource(R.string.CONTINUE_GAME),
                            color = Color.White,
                            fontSize = 18.scaleFontSize().sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                },
                onClick = {
                    showContinueGame = false

                    AnalyticsLogger.getInstance().logEvent("continue_game")
                    SoundManager.instance.playButton()
                    Game.instance.loadSavedGame()
                }
            )
        }

        // A bottom-arranged full-size column pins the image to the lower-left; the offset then
        // moves it 16 scaled dp right and 16 up from that corner.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start,
        ) {
            // Drawn at alpha 0.2 and with no click handler.
            Image(
                painter = painterResource(id = 2131231256),
                contentDescription = null,
                modifier = Modifier
                    .size(100.scaleLinear().dp, 100.scaleLinear().dp)
                    .offset(16.scaleLinear().dp, -(16.scaleLinear().dp)),
                alpha = 0.2f
            )
        }
    }
}
