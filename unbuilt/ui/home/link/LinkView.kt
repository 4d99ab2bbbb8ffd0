/*
 * Draws a dimmed full-screen overlay with a centred black card that is 60% of the available width.
 * The card holds a sign-out icon in its top-right corner and a body chosen from the view model's
 * current mode. Every size is multiplied by the scale factor, and the screen is reported to the
 * tracker once when it appears.
 */
package ui.home.link

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ads.ScreenTracker
import app.ads.SoundManager
import app.display.ScaleFactor
import app.viewmodel.AppViewModel

@Composable
fun LinkView(appViewModel: AppViewModel, viewModel: LinkViewModel) {
    // The scale is read once and remembered across recompositions, then used to multiply the card
    // corner, icon size, icon offset and spacers.
    val d = remember { ScaleFactor.instance.getScale() }

    // The key is the constant true, so the tracking call runs when LinkView enters composition and
    // not again on recomposition.
    LaunchedEffect(true) {
        ScreenTracker.trackScreen("link_view", "LinkView")
    }
    Surface(modifier = Modifier.fillMaxSize(), color = Color.Black.copy(0.4f)) {
        BoxWithConstraints {
            val maxWidth = maxWidth
            // maxWidth.value is in dp, so an 800 dp box gives a card width of 480.0, converted
            // back with .dp.
            val cardWidth = maxWidth.value * 0.60

            // The card is clipped to corners of 10 dp times the scale, and it also gets a 5
            // percent rounded shape.
            Surface(
                modifier = Modifier.width(cardWidth.dp).align(Alignment.Center).clip(RoundedCornerShape(10.dp * d)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // The close button row and the content column are stacked on top of each other in the card
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Tapping the icon plays the button sound first and then calls signOut on the
                    // view model.
                    Image(painterResource(R.drawable.logout), null, modifier = Modifier
                        .size(30.dp * d, 30.dp * d)
                        .offset(x = -6.dp * d, y = 6.dp * d)
                        .clickable {
                            SoundManager.instance.playButton()
                            viewModel.signOut()
                        }
                    )
                }

                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This top gap keeps the body below the 30 dp icon that shares the card.
                    Spacer(modifier = Modifier.height(32.dp * d))

                    // Only these four modes draw a body, and any other mode leaves just the two
                    // spacers.
                    when (viewModel.mode.value) {
                        LinkViewModel.LinkMode.Default -> LinkDefaultView.showLinkDefault(appViewModel, viewModel)
                        LinkViewModel.LinkMode.Update -> LinkUpdateView(appViewModel, viewModel)
                        LinkViewModel.LinkMode.Result -> LinkResultView(appViewModel, viewModel)
                        LinkViewModel.LinkMode.Choice -> LinkChoiceView.showLinkChoice(appViewModel, viewModel)
                        else -> {}
                    }

                    // This adds bottom padding under whichever body is shown.
                    Spacer(modifier = Modifier.height(16.dp * d))
                }
            }
        }

    }
}
