/*
 * Draws the waiting screen of a private room: a translucent panel lists the room's players with
 * accept and reject actions, a start button can appear beneath it, and the game's name sits below
 * that. All shown state is read from GarreVoViewModel, and player decisions and new-game
 * requests go back to it. AppViewModel supplies the current scene and back navigation. When this
 * view leaves the composition it resets the view model first and then disconnects the socket only
 * if the scene still reads GarreVo.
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
import app.ads.SoundManager
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R

@Composable
fun GarreVoWaitingView(appViewModel: AppViewModel, viewModel: GarreVoViewModel) {

    val iconSize = scaleSize(35).dp

    // Keyed on a constant, so the effect is set up once on entry and its dispose block runs only
    // when this view leaves the composition, not on recomposition.
    DisposableEffect(true) {
        onDispose {
            viewModel.resetState()
            // If the scene has already moved elsewhere at dispose time, the socket is left
            // connected; it is closed only while the scene is still GarreVo.
            if (appViewModel.scene.value == AppViewModel.Scene.GarreVo) {
                viewModel.disconnectSocket()
            }
        }
    }

    BoxWithConstraints (Modifier.fillMaxSize()) {
        // The panel is maxWidth / 1.6 wide and maxHeight / 1.45 tall: for a 1600 by 900 dp box,
        // 1000 dp wide and about 620.7 dp tall.
        val tableSize = maxWidth / 1.6f
        val tablesWidth = maxHeight / 1.45f

        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(Modifier.height(scaleSize(16).dp))

            Surface(
                modifier = Modifier.size(tableSize, tablesWidth),
                shape = RoundedCornerShape(5),
                color = Color.Black.copy(alpha = 0.5f)
            ) {
                // Every row receives the same inGame flag from the view model rather than a
                // per-player value, while its accept and reject callbacks carry that row's player
                // id.
                LazyColumn(Modifier.fillMaxSize()) {
                    val players = viewModel.players
                    itemsIndexed(players) { _, player ->
                        GarreVoPlayerCell(
                                appViewModel = appViewModel,
                                player = player,
                                showActions = viewModel.isSelectedPlayerInGame(),
                                didAccept = { viewModel.approvePlayer(player.id) },
                                didRefuse = { viewModel.rejectPlayer(player.id) }
                            )
                        // A divider follows every row, including the last one.
                        Divider(color = Color.Gray.copy(alpha = 0.3f), thickness = 1.dp)
                    }
                }
            }

            Spacer(Modifier.height(scaleSize(10).dp))

            // The start button exists only while isSelectedPlayerInGame is true. A tap plays the
            // button sound before requestNewGame is called.
            if (viewModel.isSelectedPlayerInGame()) {
                Row(
                    modifier = Modifier.clip(CircleShape).
                    border(scaleSize(3).dp, Color.White, CircleShape).
                    clickable {
                        SoundManager.instance.playButton()
                        viewModel.requestNewGame()
                    }.
                    padding(start = scaleSize(32).dp, top = scaleSize(10).dp, end = scaleSize(32).dp, bottom = scaleSize(10).dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label and the spinner share one Box, so while getJoining is true the
                    // spinner draws over the label and the label's color switches.
                    Box {
                        Text(
                            text = stringResource(id = R.string.PRIVATE_ROOM_START),
                            color = if (viewModel.joining.value) Color.LightGray else Color.White,
                            fontWeight = FontWeight.Bold,
                            fontSize = scaleSize(18).sp
                        )
                        if (viewModel.joining.value) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(scaleSize(25).dp, scaleSize(25).dp).align(Alignment.Center),
                                color = Color.White
                            )
                        }
                    }
                }
            }

            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A null game gives an empty name, so the label is still laid out and the row
                // keeps its place.
                val name = viewModel.game.value?.name ?: ""
                Text(
                    text = name,
                    modifier = Modifier.offset(y = scaleSize(12).dp),
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = scaleSize(20).sp
                )
            }
        }

        // The back icon is declared after the Column, so it draws on top of the content near the
        // top-left corner. A tap plays the button sound and then calls goBack.
        Image(
            painter = painterResource(id = R.drawable.ic_back),
            contentDescription = null,
            modifier = Modifier.size(iconSize, iconSize).
                offset(scaleSize(25).dp, scaleSize(15).dp).
                clickable {
                    SoundManager.instance.playButton()
                    appViewModel.goBack()
                })

        // Faded multiplayer badge, shifted slightly past its corner
        Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            // The badge is declared last, so it draws over everything at 0.2 alpha. Offset moves
            // only where it is drawn and leaves the layout of other content unchanged.
            Image(
                painter = painterResource(id = R.drawable.ic_multiplayer),
                contentDescription = null,
                modifier = Modifier.size(scaleSize(100).dp, scaleSize(100).dp).offset(scaleSize(16).dp, -scaleSize(16).dp),
                alpha = 0.2f
            )
        }
    }
}
