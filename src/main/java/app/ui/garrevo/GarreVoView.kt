/*
 * Builds the private-room screen. On first composition it logs a screen view and then either
 * resumes a game or resets the view model and loads private games. It then picks a body from
 * view-model state: a spinner, an empty view or the list. Above the body it stacks a title, a back
 * button, a faded icon, an add button and two overlays shown according to appViewModel.overlay.
 * Every child view receives the same two view models, which hold the shared state.
 */
package app.ui.garrevo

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
import app.ads.SoundManager
import app.ads.Analytics
import app.ads.LocalSettings
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R

@Composable
fun GarreVoView(appViewModel: AppViewModel, viewModel: GarreVoViewModel){
    // Keyed on the constant true, so this runs once each time the screen enters composition and is
    // not repeated on recomposition.
    LaunchedEffect(true){
        Analytics.logScreenView("private_game_view", "GarreVoView")
        // The resume branch calls neither resetToDefaults nor getPrivateGames; the other branch
        // always runs the reset before the fetch.
        if (LocalSettings.getInstance().isLastHostPrivateRecent()){
            viewModel.resumeGame()
        } else {
            viewModel.resetToDefaults()
            viewModel.getPrivateGames()
        }
    }
    // Used as both the width and the height of the back image.
    val iconPadding = 35.scaleSize().dp
    Box (Modifier.fillMaxSize()){
        // This check comes before the games check, so the spinner shows whenever resumeAvailable
        // is true, even if games is not empty.
        if (viewModel.resumeAvailable.value){
            CircularProgressIndicator(
                modifier = Modifier
                    .size(35.scaleSize().dp, 35.scaleSize().dp)
                    .align(Alignment.Center),
                color = Color.White)
        } else if (viewModel.games.value.isEmpty()){
            GarreVoEmptyView(appViewModel = appViewModel, viewModel = viewModel)
        } else {
            GarreVoListView(appViewModel, viewModel)
        }
        // A Box draws its children in order, so everything from here down is painted over the body
        // chosen above.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            Text(text = stringResource(id = R.string.PRIVATE_ROOM_TITLE), modifier = Modifier
                .offset(y = 12.scaleSize().dp), color = Color.White, fontSize = 30.scaleSize().sp, fontWeight = FontWeight.Bold)
        }
        // The offset comes before clickable in the chain, so the tap area moves with the drawn
        // icon.
        Image(painter = painterResource(id = R.drawable.ic_back), contentDescription = null , modifier =
        Modifier
            .size(iconPadding, iconPadding)
            .offset(25.scaleSize().dp, 15.scaleSize().dp)
            .clickable {
                SoundManager.instance.playButton()
                appViewModel.goBack()
            })
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.Start) {
            // At alpha 0.2 and with no click handler, this icon only decorates; the negative y
            // offset lifts it above the bottom edge.
            Image(
                painter = painterResource(id = R.drawable.ic_multiplayer),
                contentDescription = null,
                modifier = Modifier
                    .size(100.scaleSize().dp, 100.scaleSize().dp)
                    .offset(16.scaleSize().dp, -(16.scaleSize().dp)),
                alpha = 0.2f)
        }
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.End) {
            // The negative offsets pull the button left and up from the bottom-right corner where
            // the Column places it.
            Image(
                painter = painterResource(id = R.drawable.ic_add),
                contentDescription = null,
                modifier = Modifier
                    .size(60.scaleSize().dp, 60.scaleSize().dp)
                    .offset(-(50.scaleSize().dp), -(30.scaleSize().dp))
                    .clickable {
                        SoundManager.instance.playButton()
                        // Setting this scene makes the first AnimatedVisibility below become
                        // visible.
                        appViewModel.setOverlay(AppViewModel.Scene.GarreVoCreate)
                    })
        }
        // Both overlays test the same overlay value, so at most one is visible at a time, and as
        // the last children they draw above everything else.
        AnimatedVisibility(
            visible = appViewModel.overlay.value == AppViewModel.Scene.GarreVoCreate,
            enter = fadeIn(),
            exit = fadeOut()) {
            GarreVoCreateView(appViewModel = appViewModel, viewModel = viewModel)
        }
        AnimatedVisibility(
            visible = appViewModel.overlay.value == AppViewModel.Scene.GarreVoPlayers,
            enter = fadeIn(),
            exit = fadeOut()) {
            GarreVoPlayersView(appViewModel = appViewModel, viewModel = viewModel)
        }
    }
}
