/*
 * Draws a modal linking panel over a dimmed full-screen backdrop, and logs a screen view when it
 * first appears. The centered black panel is 60% of the available width. A close icon sits in its
 * top end corner, and its body is chosen by viewModel.mode. Each of the four modes delegates to a
 * different view, and all of them get the same appViewModel and viewModel, so changing the mode on
 * the view model swaps the body. The close icon plays the button sound and then calls
 * viewModel.signOut().
 */
package link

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
import app.ads.SoundManager
import app.ads.Analytics
import app.core.ScreenScale
import app.nav.AppViewModel
import ui.home.link.LinkViewModel
import com.velteno.jallalor.R

object LinkView {

    @Composable
    fun render(
        appViewModel: AppViewModel,
        viewModel: LinkViewModel
    ) {
        // Captured once, like in the other link views, and reused for the corner radius, the icon
        // size, the offset and the spacers.
        val floatValue = remember { ScreenScale.instance.scale }

        // The constant key means the log runs once each time the panel enters the composition, not
        // on every recomposition.
        LaunchedEffect(true) { Analytics.logScreenView("link_view", "LinkView") }

        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color.Black.copy(alpha = 0.4f)
        ) {
            BoxWithConstraints {
                // maxWidth.value is in dp. On an 800 dp wide screen this gives 480.0, which
                // becomes the panel width through .dp.
                val width = maxWidth.value * 0.6
                // The clip uses a 10 dp corner radius scaled by the factor, while the Surface's
                // own shape has 5 percent corners. Both limit what is drawn.
                Surface(
                    modifier = Modifier
                        .width(width.dp)
                        .align(Alignment.Center)
                        .clip(RoundedCornerShape((10 * floatValue).dp)),
                    shape = RoundedCornerShape(5),
                    color = Color.Black
                ) {
                    // Close button in the top end corner
                    Row(
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                        modifier = Modifier
                            .fillMaxWidth()
                    ) {
                        // The offset moves the icon 6 scaled dp left and down, away from the
                        // corner, without changing the space the row takes.
                        Image(
                            painter = painterResource(R.drawable.ic_close),
                            contentDescription = null,
                            modifier = Modifier
                                .size((30 * floatValue).dp, (30 * floatValue).dp)
                                .offset(-(6 * floatValue).dp, (6 * floatValue).dp)
                                .clickable {
                                    SoundManager.instance.playButton()
                                    // Closing goes through signOut, after the sound plays.
                                    viewModel.signOut()
                                }
                        )
                    }
                    // Surface stacks its children like a Box, so this column overlaps the close
                    // row from the top. The 32 dp spacer below keeps the mode content under the
                    // icon.
                    Column(
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally,
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Vertical Spacer
                        Spacer(Modifier.height((32 * floatValue).dp))


                        // Any mode outside these four falls to the empty else branch, so only the
                        // two spacers and the close icon are shown.
                        when (viewModel.mode.value) {
                            LinkViewModel.LinkMode.Default -> {
                                LinkDefaultView(appViewModel, viewModel)
                            }

                            LinkViewModel.LinkMode.Update -> {
                                LinkUpdateView.render(
                                    appViewModel = appViewModel,
                                    viewModel = viewModel
                                )
                            }

                            LinkViewModel.LinkMode.Result -> {
                                LinkResultView(appViewModel, viewModel)
                            }

                            LinkViewModel.LinkMode.Choice -> {
                                LinkChoiceView(appViewModel, viewModel)
                            }

                            else -> {

                            }
                        }

                        // Vertical Spacer
                        Spacer(Modifier.height((16 * floatValue).dp))
                    }

                }
            }
        }
    }
}
