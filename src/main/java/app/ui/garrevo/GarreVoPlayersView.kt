/*
 * Shows a private game's player list in a dimmed modal panel, with a join button and a close icon,
 * all driven by GarreVoViewModel state. The panel is sized from the space available, the list
 * appears only once players has loaded, and the join button calls connectToGame and shows a
 * spinner while joining is true. The close icon resets state and navigates back. Whenever the view
 * leaves composition while the scene is still GarreVo, state is reset and the socket is
 * disconnected.
 */
package app.ui.garrevo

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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import app.ads.SoundManager
import app.display.scaleSize
import app.nav.AppViewModel
import players.PlayerItem
import com.velteno.jallalor.R

@Composable
fun GarreVoPlayersView(appViewModel: AppViewModel, viewModel: GarreVoViewModel) {
    // The constant key means the effect is set up once, when the view enters composition, and
    // onDispose runs only when it leaves, not on each recomposition.
    DisposableEffect(true) {

        // Leaving this view while still in the private game scene drops the session
        onDispose {
            // The scene is read at dispose time. If it has already moved away from GarreVo,
            // the reset and disconnect are skipped, so the socket stays open in the new scene.
            if (appViewModel.scene.value == AppViewModel.Scene.GarreVo) {
                viewModel.resetState()
                viewModel.disconnectSocket()
            }
        }
    }
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(.4f)
    ) {

        BoxWithConstraints {
            // The value is in dp as a Float, and multiplying by a Double literal gives a Double,
            // hence the toFloat calls below. For example, 800 by 400 dp of space gives a 560 by
            // 320 dp panel.
            val maxWidth = maxWidth.value * .7
            val maxHeight = maxHeight.value * .8

            // Surface lays out its content in a Box, so the list, the bottom join column and the
            // close row below share the same area, and each later child is drawn over the earlier
            // ones.
            Surface(
                modifier = Modifier
                    .width(maxWidth.toFloat().dp)
                    .height(maxHeight.toFloat().dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // The large bottom padding keeps the last list rows above the join button, which
                // is drawn at the bottom of the same panel.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(
                            start = scaleSize(8).dp,
                            top = scaleSize(16).dp,
                            end = scaleSize(8).dp,
                            bottom = scaleSize(60).dp
                        )
                ) {
                    // Reading value here subscribes this composition to the state. While it is
                    // null, the panel shows no list, only the buttons.
                    val players = viewModel.game.value
                    if (players != null) {
                        LazyColumn(
                            modifier = Modifier.fillMaxSize()
                        ) {

                            // Rows are numbered from 1 by adding 1 to the zero-based index, and no
                            // row is ever shown as selected.
                            itemsIndexed(players.players) { index, player ->
                                PlayerItem(
                                    appViewModel = appViewModel,
                                    player = player,
                                    position = index + 1,
                                    highlight = false
                                )
                                // A divider follows every row, including the last one.
                                Divider(
                                    color = Color.LightGray.copy(.3f),
                                    thickness = 1.dp
                                )
                            }
                        }
                    }
                }

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Bottom,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Modifier order matters: clipping before clickable keeps the ripple circular,
                    // and padding after clickable makes the padded area part of the tap target.
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .border(scaleSize(3).dp, Color.White, CircleShape)
                            .clickable {
                                SoundManager.instance.playButton()
                                viewModel.connectToGame()
                            }
                            .padding(
                                start = scaleSize(32).dp,
                                top = scaleSize(10).dp,
                                end = scaleSize(32).dp,
                                bottom = scaleSize(10).dp
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The Box overlays the spinner on the centre of the label, and the label
                        // turns grey while joining is true.
                        Box {
                            Text(
                                stringResource(id = R.string.JOIN),
                                color = if (viewModel.joining.value) Color.Gray else Color.White,
                                fontSize = scaleSize(18).sp,
                                fontWeight = FontWeight.Bold
                            )
                            if (viewModel.joining.value) {
                                CircularProgressIndicator(
                                    modifier = Modifier
                                        .size(
                                            scaleSize(25).dp,
                                            scaleSize(25).dp
                                        )
                                        .align(Alignment.Center),
                                    color = Color.White
                                )
                            }
                        }

                    }
                    Spacer(
                        modifier = Modifier.height(scaleSize(8).dp),
                    )
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Offset shifts the icon 6 scaled dp left and down from the top-right corner
                    // without changing its layout size, so the Row's end alignment still holds.
                    Image(
                        painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaleSize(30).dp, scaleSize(30).dp)
                            .offset(x = -scaleSize(6).dp, y = scaleSize(6).dp)
                            .clickable {
                                SoundManager.instance.playButton()
                                // State is reset here before navigating. The socket disconnect
                                // happens only through the dispose effect above, and only if the
                                // scene is still GarreVo when this view leaves.
                                viewModel.resetState()
                                appViewModel.goBack()
                            }
                    )
                }
            }

        }
    }
}
