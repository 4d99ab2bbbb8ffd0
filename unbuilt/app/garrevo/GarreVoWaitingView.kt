/*
 * Draws the waiting room for a private game as layers in one full-screen BoxWithConstraints: a
 * translucent card listing the view model's players, a start control shown only to the host, the
 * game name at the top, a back button at the top left and a faded image at the bottom left. Each
 * player row gets approve and reject callbacks bound to that player's id. The start control calls
 * requestFill and then shows a spinner while fillRequested is true. Leaving the composition resets
 * the view model and may also disconnect it.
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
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
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import app.ads.SoundManager
import com.velteno.jallalor.R

@Composable
fun GarreVoWaitingView(appViewModel: AppViewModel, viewModel: GarreVoViewModel) {
    // Edge length of the back button, used for both width and height; the raw 35 goes through
    // scaleLinear before it becomes dp.
    val size = DimensionUtils.scaleLinear(35).dp

    // Reset on dispose; disconnect only while the private game scene is still current
    DisposableEffect(true) {
        // The effect key is the constant true, so this block runs only when the view leaves
        // composition and not on recomposition.
        onDispose {
            // reset runs first and does not depend on the scene, so the view model is cleared even
            // when the connection is kept.
            viewModel.reset()
            // If the scene has already changed away from GarreVo, the connection is left open
            // for whatever scene took over.
            if (appViewModel.currentScene.value == AppViewModel.Scene.GarreVo) {
                viewModel.disconnect()
            }
        }
    }

    // Children are drawn in declaration order, so the header, back button and corner image are
    // drawn over the centred column, and unaligned children start at the top left.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val width = maxWidth
        val height = maxHeight
        // For a 640 by 360 dp screen, boxWidth is 640 / 1.6 = 400 dp and boxHeight is
        // 360 / 1.45, about 248 dp.
        val boxWidth = width / 1.6f
        val boxHeight = height / 1.45f

        // The column centres the card and start control vertically, and the 16-scaled spacer above
        // the card shifts the whole stack slightly downward.
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Spacer(modifier = Modifier.height(DimensionUtils.scaleLinear(16).dp))

            // The Int argument of RoundedCornerShape is a percentage of the shorter side, so a 400
            // by 248 dp card gets corners of about 12.4 dp.
            Card(
                modifier = Modifier.size(boxWidth, boxHeight),
                shape = RoundedCornerShape(5),
                backgroundColor = Color.Black.copy(alpha = 0.5f)
            ) {
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // No item keys are given, so rows are identified by their position in players,
                    // and the list order sets the row order.
                    val playerList = viewModel.players
                    // Each row's approve and reject lambdas capture that row's player.id, and
                    // isHost is checked again for every row.
                    itemsIndexed(playerList) { _, player ->
                        PlayerCell(
                            appViewModel,
                            player,
                            viewModel.isHost(),
                            { viewModel.approvePlayer(player.id) },
                            { viewModel.rejectPlayer(player.id) }
                        )
                        // A divider follows every row, including the last one.
                        Divider(color = Color.Gray.copy(alpha = 0.3f), thickness = 1.dp)
                    }
                }
            }

            Spacer(modifier = Modifier.height(DimensionUtils.scaleLinear(10).dp))

            // Only the host gets the start control; other players see just the list.
            if (viewModel.isHost()) {
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .border(DimensionUtils.scaleLinear(3).dp, Color.White, CircleShape)
                        .clickable {
                            SoundManager.getInstanceLazy().playButton()
                            viewModel.requestFill()
                        }
                        .padding(
                            start = DimensionUtils.scaleLinear(32).dp,
                            top = DimensionUtils.scaleLinear(10).dp,
                            end = DimensionUtils.scaleLinear(32).dp,
                            bottom = DimensionUtils.scaleLinear(10).dp
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The Box stacks the spinner centred over the label, and the label is dimmed
                    // to light gray while the spinner shows.
                    Box {
                        Text(
                            text = stringResource(R.string.PRIVATE_ROOM_START),
                            color = if (viewModel.fillRequested.value) Color.LightGray else Color.White,
                            fontSize = DimensionUtils.scaleLinear(18).sp,
                            fontWeight = FontWeight.Bold
                        )

                        if (viewModel.fillRequested.value) {
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(DimensionUtils.scaleLinear(25).dp, DimensionUtils.scaleLinear(25).dp)
                                    .align(Alignment.Center),
                                color = Color.White
                            )
                        }
                    }
                }
            }
        }

        // Header with Game Name
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A null game leaves the header text empty.
            val gameName = viewModel.game.value?.name ?: ""
            // The offset moves the text 12 scaled dp down without changing the space the row
            // takes.
            Text(
                text = gameName,
                modifier = Modifier.offset(y = DimensionUtils.scaleLinear(12).dp),
                color = Color.White,
                fontSize = DimensionUtils.scaleLinear(20).sp,
                fontWeight = FontWeight.Black
            )
        }

        // Back button
        Image(
            painter = painterResource(id = R.drawable.bg_screen),
            contentDescription = null,
            modifier = Modifier
                .size(size, size)
                .offset(DimensionUtils.scaleLinear(25).dp, DimensionUtils.scaleLinear(15).dp)
                .clickable {
                    // The button sound plays before goBack is called.
                    SoundManager.getInstanceLazy().playButton()
                    appViewModel.goBack()
                }
        )

        // Faded decorative image in the corner
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // Arrangement.Bottom puts the image at the bottom left, and the negative y offset
            // lifts it 16 scaled dp while x moves it 16 scaled dp right; alpha 0.2 keeps it faint.
            Image(
                painter = painterResource(id = R.drawable.ic_delete),
                contentDescription = null,
                modifier = Modifier
                    .size(DimensionUtils.scaleLinear(100).dp, DimensionUtils.scaleLinear(100).dp)
                    .offset(x = DimensionUtils.scaleLinear(16).dp, y = -DimensionUtils.scaleLinear(16).dp),
                alpha = 0.2f
            )
        }
    }
}
