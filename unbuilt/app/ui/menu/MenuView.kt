/*
 * Draws a corner menu of icon buttons and a coin balance, and the current scene in the view model
 * decides which of them appear. Every tap plays the button sound and then asks the view model to
 * show the Link, Shop or Settings overlay. All sizes are fixed dp values multiplied by one scale
 * factor from CardUtils, so the menu grows or shrinks as a whole. The coin count comes from the
 * view model's player state.
 */
package app.ui.menu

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
import app.ads.SoundManager
import app.utils.CardUtils
import app.viewmodel.AppViewModel
import com.velteno.common.R
import com.velteno.common.network.model.Player

@Composable
fun MenuView(appViewModel: AppViewModel) {
    // The scale is read only when this composable first enters composition and is then kept across
    // recompositions, so a later change in CardUtils is not picked up until the view is recreated.
    val scale = remember { CardUtils.getInstance().getScale() }
    // One shared icon size, for example a scale of 1.5 gives 52.5 dp squares.
    val iconSize = remember { (35 * scale).dp }
    Box {
        Column(
            modifier = Modifier.offset(x = -(25 * scale).dp, y = (15 * scale).dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Scene to row contents: Home shows link, shop and settings; Game shows only settings;
            // any other scene shows shop and settings.
            Row {
                if (appViewModel.currentScene.value == AppViewModel.Scene.Home) {
                    Image(
                        painter = painterResource(R.drawable.ic_link),
                        contentDescription = null,
                        modifier = Modifier
                            .size(iconSize)
                            .clickable {
                                // The sound plays before the overlay request, and all four tap
                                // handlers keep this same order.
                                SoundManager.getInstance().playButton()
                                appViewModel.showOverlay(AppViewModel.Scene.Link)
                            }
                    )
                    // Each spacer belongs to the icon before it, so hiding that icon also removes
                    // its gap and the row never starts with a blank space.
                    Spacer(modifier = Modifier.width((8 * scale).dp))
                }
                // This test excludes only Game, so the shop icon still shows on Home and on any
                // overlay scene.
                if (appViewModel.currentScene.value != AppViewModel.Scene.Game) {
                    Image(
                        painter = painterResource(R.drawable.ic_shop),
                        contentDescription = null,
                        modifier = Modifier
                            .size(iconSize)
                            .clickable {
                                SoundManager.getInstance().playButton()
                                appViewModel.showOverlay(AppViewModel.Scene.Shop)
                            }
                    )
                    Spacer(modifier = Modifier.width((8 * scale).dp))
                }
                // This icon has no scene check, so settings can be opened from every scene,
                // including Game.
                Image(
                    painter = painterResource(R.drawable.ic_outline_settings),
                    contentDescription = null,
                    modifier = Modifier
                        .size(iconSize)
                        .clickable {
                            SoundManager.getInstance().playButton()
                            appViewModel.showOverlay(AppViewModel.Scene.Settings)
                        }
                )
            }

            // The coin pill follows the same rule as the shop icon, and both taps open the same
            // Shop overlay.
            if (appViewModel.currentScene.value != AppViewModel.Scene.Game) {
                Spacer(modifier = Modifier.height((5 * scale).dp))
                Surface(
                    modifier = Modifier.clickable {
                        SoundManager.getInstance().playButton()
                        appViewModel.showOverlay(AppViewModel.Scene.Shop)
                    },
                    shape = RoundedCornerShape(30),
                    color = Color.Black.copy(alpha = 0.3f)
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.padding(6 * scale.dp)
                    ) {
                        val player: Player? = appViewModel.playerState.value
                        // If no player is loaded, the pill shows 0 rather than an empty label.
                        val coins = player?.coins ?: 0
                        Image(
                            painter = painterResource(R.drawable.ic_coin_currency),
                            contentDescription = null,
                            modifier = Modifier.size((20 * scale).dp)
                        )
                        Spacer(modifier = Modifier.width((4 * scale).dp))
                        Text(
                            text = "$coins",
                            fontSize = (14 * scale).sp,
                            color = Color.White,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
