/*
 * Draws the local-play menu: a back arrow, a button that starts a new quick game, a button that
 * resumes the current game, and a faint decorative icon behind them. The back arrow and the
 * new-game button share one enabled flag, so pressing either turns both off and stops a second
 * navigation before the screen leaves. The continue button has its own flag. All three actions
 * first call for an interstitial ad, then act on the shared Game singleton or the view model.
 */
package app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.AdManager
import app.ads.Analytics
import app.ads.AnalyticsLogger
import app.ads.ReviewPrompt
import app.components.MenuButton
import app.dimens.Dimens
import app.multiplayer.Game
import app.multiplayer.GameMode
import app.nav.AppViewModel
import com.velteno.jallalor.R

@Composable
fun LocalView(appViewModel: AppViewModel)
{
    // Shared by the back arrow and the new-game button, and only ever set from true to false.
    val backEnabled = remember { mutableStateOf(true) }
    // Only the continue button reads this flag; once it is cleared, the button stays disabled for
    // as long as this composition remembers it.
    val continueEnabled2 = remember { mutableStateOf(true) }

    // The constant key makes this run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(true) {
        Analytics.logScreen("local_view", "LocalView")

        if (ReviewPrompt.getInstance().shouldRequestReview()) {
            ReviewPrompt.getInstance().requestReview()
        }
    }

    // The continue button is dimmed unless the deal settings are enabled
    var alpha = 0.5f
    // Dimming only changes how the button looks, since the continue button's enabled state comes
    // from continueEnabled2 alone.
    if (Game.getInstance().dealSettings.enabled) {
        alpha = 1.0f
    }

    // Children are stacked in order, so the watermark column is drawn last, on top of the buttons.
    Box(contentAlignment = Alignment.TopStart) {
        // The flag is cleared before goBack so that a fast second tap can't queue another back
        // navigation.
        Image(
            painter = painterResource(R.drawable.ic_back),
            contentDescription = null,
            modifier =
            Modifier
                .size(Dimens.layout(35).dp)
                .offset(Dimens.layout(25).dp, Dimens.layout(15).dp)
                .clickable(enabled = backEnabled.value,
                    onClick = {
                        AdManager.getInstance().showInterstitial()

                        backEnabled.value = false
                        appViewModel.goBack()
                    })
        )

        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically)
        {
            // The game is started in Quick mode and prepared before the Game scene is pushed, so
            // that scene opens on a game that is already set up.
            MenuButton(enabled = backEnabled.value, onClick = {
                backEnabled.value = false

                AdManager.getInstance().showInterstitial()

                val game = Game.getInstance()
                game.startGame(GameMode.Quick)
                game.prepare()

                appViewModel.navigate(AppViewModel.Scene.Game)
            }, content = LocalViewSingletons.localViewContent)

            // Keeps the two buttons 120 layout units apart, measured from the middle of the row.
            Spacer(modifier = Modifier.width(Dimens.layout(120).dp))

            // Unlike the new-game button, this button never navigates. It only resumes the
            // singleton game.
            MenuButton(enabled = continueEnabled2.value, onClick = {
                continueEnabled2.value = false

                AnalyticsLogger.getInstance().logEvent("continue_game")
                AdManager.getInstance().showInterstitial()

                Game.getInstance().resume()
            }, content = {
                Column(modifier = Modifier.alpha(alpha), horizontalAlignment = Alignment.CenterHorizontally)
                {
                    Image(painter = painterResource(id = R.drawable.ic_continue), contentDescription = null,
                        modifier = Modifier
                            .size(Dimens.content(100).dp))

                    Spacer(modifier = Modifier.height(Dimens.content(8).dp))

                    Text(text = stringResource(R.string.CONTINUE_GAME), color = Color.White,
                        fontSize = Dimens.content(18).sp, fontWeight = FontWeight.Bold)
                }
            })
        }

        Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            // Decorative at 0.2 alpha, shifted 16 layout units right and 16 up from the column's
            // centre.
            Image(painter = painterResource(id = R.drawable.ic_local), contentDescription = null,
                modifier = Modifier
                    .size(Dimens.layout(100).dp)
                    .offset(Dimens.layout(16).dp, -Dimens.layout(16).dp),
                alpha = 0.2f)
        }
    }
}
