/*
 * Renders a translucent full-screen overlay with a black card that lists the players of the game
 * held in GarreVoViewModel, a join button at the card's bottom and a close icon in its top-right
 * corner. The card's content reads viewModel.game and viewModel.isLoading, while the two clickable
 * controls call join, reset and AppViewModel.navigateBack. A DisposableEffect ties leaving the
 * game to the overlay leaving composition, checking AppViewModel.currentScene first so that reset
 * and disconnect run only while the GarreVo scene is still current.
 */
package app.garrevo

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velteno.jallalor.R
import app.ui.metrics.DimensionUtils
import players.PlayerItem
import app.ads.SoundManager
import app.viewmodel.AppViewModel

/**
 * Overlay listing the players of the current private game, with a join button and a close icon.
 */

@Composable
fun GarreVoPlayersView(
    appViewModel: AppViewModel,
    viewModel: GarreVoViewModel,
) {
    // The constant key means the effect is set up once, when the overlay enters composition, and
    // its onDispose block runs only when the overlay leaves composition, not on each
    // recomposition.
    DisposableEffect(true) {
        onDispose {
            // Disposal also happens when the overlay closes for other reasons; reset and
            // disconnect run only if the scene is still GarreVo at that moment.
            if (appViewModel.currentScene.value == AppViewModel.Scene.GarreVo) {
                // leave the game only while the private game scene is still the current one
                viewModel.reset()
                viewModel.disconnect()
            }
        }
    }
    // The backdrop fills the screen at 40 percent black so the scene behind stays visible but
    // dimmed.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        // BoxWithConstraints exposes the incoming constraints so the card's size can be computed
        // from them; the Float results are turned back into dp for the modifiers.
        BoxWithConstraints {
            val cardWidth = maxHeight.value * 0.7
            val cardHeight = minWidth.value * 0.8
            // The card Surface stacks its three children in a box, so the player list, the bottom
            // button column and the close row overlap, and the later ones are drawn on top of the
            // earlier ones.
            Surface(
                modifier = Modifier
                    .width(cardWidth.dp)
                    .height(cardHeight.dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // The 60 scaled dp of bottom padding keeps the list's last rows clear of the join
                // button, which is drawn over the lower part of the card.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            start = DimensionUtils.scaled(8).dp,
                            end = DimensionUtils.scaled(8).dp,
                            top = DimensionUtils.scaled(16).dp,
                            bottom = DimensionUtils.scaled(60).dp
                        )
                ) {
                    // While game is null this column stays empty, and the card shows only the join
                    // button and the close icon.
                    val game = viewModel.game.value
                    if (game != null) {
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // Each row gets a 1-based position, so the player at index 0 is shown
                            // as 1. A divider follows every row, including the last.
                            itemsIndexed(game.players) { index, player ->
                                PlayerItem(appViewModel, player, index + 1, false)
                                Divider(
                                    color = Color.LightGray.copy(alpha = 0.3f),
                                    thickness = 1.dp
                                )
                            }
                        }
                    }
                }

                // This column fills the whole card and aligns its content to the bottom centre,
                // which places the join pill above the spacer at the card's lower edge.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Modifier order matters here: the clip and border come before clickable, and
                    // padding comes after it, so the ripple and the touch area cover the whole
                    // pill and the padding sits inside the white border.
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .border(DimensionUtils.scaled(3).dp, Color.White, CircleShape)
                            .clickable {
                                SoundManager.getInstance().playClick()
                                viewModel.join()
                            }
                            .padding(
                                top = DimensionUtils.scaled(10).dp,
                                bottom = DimensionUtils.scaled(10).dp,
                                start = DimensionUtils.scaled(32).dp,
                                end = DimensionUtils.scaled(32).dp
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Box {
                            // the label stays laid out but hidden while loading; the spinner is drawn over it
                            Text(
                                text = stringResource(R.string.JOIN),
                                color = if (viewModel.isLoading.value) Color.Transparent else Color.White,
                                fontSize = DimensionUtils.scaled(18).sp,
                                fontWeight = FontWeight.SemiBold
                            )
                            // The spinner is centred in the box that the hidden label sizes, so
                            // the pill keeps the same width whether or not it is loading.
                            if (viewModel.isLoading.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(DimensionUtils.scaled(25).dp, DimensionUtils.scaled(25).dp)
                                        .align(Alignment.Center),
                                    color = Color.White
                                )
                            }
                        }
                    }
                    // The spacer lifts the pill 8 scaled dp above the card's bottom edge.
                    Spacer(modifier = Modifier.height(DimensionUtils.scaled(8).dp))
                }

                // The row spans the card's width with End arrangement, which pushes the close icon
                // to the top-right corner.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The offset moves only where the icon is drawn, 6 scaled dp left and 6 down
                    // from the corner, without changing the row's layout size.
                    Image(
                        painter = painterResource(2131231239),
                        contentDescription = null,
                        modifier = Modifier
                            .size(DimensionUtils.scaled(30).dp, DimensionUtils.scaled(30).dp)
                            .offset(x = -DimensionUtils.scaled(6).dp, y = DimensionUtils.scaled(6).dp)
                            .clickable {
                                SoundManager.getInstance().playClick()
                                viewModel.reset()
                                // The close icon has already reset the view model. If navigateBack
                                // has moved currentScene off GarreVo before disposal,
                                // onDispose skips the second reset and the disconnect.
                                appViewModel.navigateBack()
                            }
                    )
                }
            }
        }
    }
}
