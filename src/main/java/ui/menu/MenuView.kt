/*
 * Draws the corner menu of icon buttons and the coin balance, choosing which controls appear from
 * the current scene held by AppViewModel. Every tap plays the button sound first and then asks the
 * view model to open an overlay, so this composable keeps no state of its own beyond remembered
 * sizes. All sizes are base values multiplied by the shared ScreenScale factor; a scale of 2 turns
 * the 35 dp icons into 70 dp. Scene and config are read each time it composes, which decides the
 * visible buttons and the shown coin figure.
 */
package ui.menu

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.ScreenScale
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene
import app.ads.SoundManager
import com.velteno.jallalor.R

@Composable
fun MenuView(
    appViewModel: AppViewModel
) {
    // Remembered without keys, so the scale is read once; a later change to
    // ScreenScale.instance.scale only takes effect after MenuView leaves and re-enters
    // composition.
    val scale = remember { ScreenScale.instance.scale }
    // Shared by all three icon buttons; at scale 1.5 each icon is 52.5 dp square.
    val iconSize = remember { (35 * scale).dp }

    Box {
        // Shifts the whole menu 25 scaled dp left and 15 scaled dp down from where the Box places
        // it.
        Column(
            modifier = Modifier.offset(x = -(25 * scale).dp,
                (15 * scale).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row {
                // The link button appears only on the Home scene, and its spacer sits inside the
                // same branch so no gap remains when it is hidden.
                if(appViewModel.scene.value == Scene.Home) {
                    Image(
                        painter = painterResource(R.drawable.ic_link),
                        contentDescription = null,
                        modifier = Modifier
                            .size(iconSize, iconSize)
                            .clickable {
                                SoundManager.instance.playButton()
                                appViewModel.setOverlay(Scene.Link)
                            }
                    )
                    Spacer(Modifier.width((8 * scale).dp))
                }
                // The shop button is hidden during a game, together with the coin balance below
                // it.
                if(appViewModel.scene.value != Scene.Game) {
                    Image(
                        painter = painterResource(R.drawable.ic_shop),
                        contentDescription = null,
                        modifier = Modifier
                            .size(iconSize, iconSize)
                            .clickable {
                                SoundManager.instance.playButton()
                                appViewModel.setOverlay(Scene.Shop)
                            }
                    )
                    Spacer(Modifier.width((8 * scale).dp))
                }
                // Settings is shown in every scene, so the row is never empty; as the last item it
                // needs no trailing spacer.
                Image(
                    painter = painterResource(R.drawable.ic_settings),
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize, iconSize)
                        .clickable {
                            SoundManager.instance.playButton()
                            appViewModel.setOverlay(Scene.Settings)
                        }
                )
            }
            // Uses the same Game check as the shop button, so the balance and the shop entry
            // appear and disappear together.
            if(appViewModel.scene.value != Scene.Game) {
                Spacer(Modifier.height((5 * scale).dp))
                // Coin balance; tapping it opens the shop
                Surface(
                    modifier = Modifier.clickable {
                        SoundManager.instance.playButton()
                        appViewModel.setOverlay(Scene.Shop)
                    },
                    shape = RoundedCornerShape(30),
                    color = Color.Black.copy(alpha = 0.3f)
                ) {
                    Row(
                        modifier = Modifier.padding((6 * scale).dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_coin),
                            contentDescription = null,
                            modifier = Modifier.size((20 * scale).dp, (20 * scale).dp)
                        )
                        Spacer(Modifier.width((4 * scale).dp))
                        // When config.value is null the balance reads 0 instead of being left
                        // blank.
                        Text(
                            text = (appViewModel.config.value?.coins ?: 0).toString(),
                            fontSize = (14 * scale).sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.Yellow
                        )
                    }
                }
            }
        }
    }
}
