/*
 * Builds the full-screen room list screen. On first composition it records a screen view, then
 * either resumes the view model or clears the room name and reloads games, depending on a stored
 * setting. The Box stacks, in order: a spinner, empty view or list chosen from view model state; a
 * centred title; a back icon; a faded picture in the bottom-left corner; a plus icon in the
 * bottom-right corner; and two fading overlays keyed on appViewModel.overlayState. Later children
 * draw above earlier ones, so the overlays cover the rest.
 */
package app.garrevo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.LocalSettings
import app.ads.ScreenTracker
import app.ads.SoundManager
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R

@Composable
fun GarreVoView(
    appViewModel: AppViewModel,
    viewModel: GarreVoViewModel
) {
    // The key is constant, so this block runs once each time the screen enters composition, not on
    // recomposition. Leaving the screen and coming back runs it again.
    LaunchedEffect(true) {
        ScreenTracker.trackScreen("private_game_view", "GarreVoView")

        // When the setting reports a recent private host, resume() is called and nothing is
        // reloaded. Otherwise the room name is reset before loadPrivateGames() runs.
        if (LocalSettings.getLazyInstance().isLastHostPrivateRecent()) {
            viewModel.resume()
        } else {
            viewModel.resetRoomName()
            viewModel.loadPrivateGames()
        }
    }

    val iconSize = DimensionUtils.scaleLinear(35).dp

    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // The order of checks matters. While initialLoad is true, the spinner shows even if games
        // already holds entries. The empty view and the list are only chosen once loading is done.
        if (viewModel.initialLoad.value) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(
                        DimensionUtils.scaleLinear(35).dp,
                        DimensionUtils.scaleLinear(35).dp
                    )
                    .align(Alignment.Center),
                color = Color.White
            )
        } else if (viewModel.games.value.isEmpty()) {
            GarreVoEmptyView(appViewModel, viewModel)
        } else {
            GarreVoListView(appViewModel, viewModel)
        }

        // This Row fills only the width and has no vertical placement, so the title sits at the
        // top centre, over whichever body was drawn.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(id = R.string.PRIVATE_ROOM_TITLE),
                modifier = Modifier.padding(vertical = DimensionUtils.scaleLinear(12).dp),
                color = Color.White,
                fontSize = DimensionUtils.scaleLinear(30).sp,
                fontWeight = FontWeight.Bold
            )
        }

        // The offset moves the icon 25 scaled units right and 15 down from the Box's top-left
        // corner. It does not change the space laid out for it.
        Image(
            painter = painterResource(R.drawable.icon_back),
            contentDescription = null,
            modifier = Modifier
                .size(iconSize, iconSize)
                .offset(
                    DimensionUtils.scaleLinear(25).dp,
                    DimensionUtils.scaleLinear(15).dp
                )
                .clickable {
                    // The click sound plays before goBack() changes the scene.
                    SoundManager.getInstanceLazy().playButton()
                    appViewModel.goBack()
                }
        )

        // Bottom arrangement with Start alignment pins the picture to the bottom-left corner. The
        // negative y offset then lifts it 16 scaled units above the edge.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(R.drawable.icon_helicopter),
                contentDescription = null,
                modifier = Modifier
                    .size(
                        DimensionUtils.scaleLinear(100).dp,
                        DimensionUtils.scaleLinear(100).dp
                    )
                    .offset(
                        DimensionUtils.scaleLinear(16).dp,
                        -DimensionUtils.scaleLinear(16).dp
                    ),
                alpha = 0.2f
            )
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.End
        ) {
            // From the bottom-right corner, the negative offsets shift the icon 50 scaled units
            // left and 30 up.
            Image(
                painter = painterResource(R.drawable.icon_plus),
                contentDescription = null,
                modifier = Modifier
                    .size(
                        DimensionUtils.scaleLinear(60).dp,
                        DimensionUtils.scaleLinear(60).dp
                    )
                    .offset(
                        -DimensionUtils.scaleLinear(50).dp,
                        -DimensionUtils.scaleLinear(30).dp
                    )
                    .clickable {
                        SoundManager.getInstanceLazy().playButton()
                        // Setting the overlay to GarreVoCreate is what makes the first
                        // AnimatedVisibility below become visible.
                        appViewModel.showOverlay(AppViewModel.Scene.GarreVoCreate)
                    }
            )
        }

        // The create view is composed only while overlayState equals GarreVoCreate. During fadeOut
        // it stays on screen until the animation ends.
        AnimatedVisibility(
            appViewModel.overlayState.value == AppViewModel.Scene.GarreVoCreate,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            GarreVoCreateView(appViewModel, viewModel)
        }

        // Works the same way as the create overlay, but keyed on GarreVoPlayers. Because it is
        // declared later, it draws above the create overlay if both are ever visible.
        AnimatedVisibility(
            appViewModel.overlayState.value == AppViewModel.Scene.GarreVoPlayers,
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            showPlayers(appViewModel, viewModel)
        }
    }
}
