/*
 * The Online menu (route Online, from Home's Multiplayer button): a back arrow and four buttons
 * drawn by OnlineViewContents. Play opens the matchmaking wait, Online ranking the leaderboard
 * overlay, Friends the private rooms, Tournament the tournament screen.
 */
package app.onlineview.singletons

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ads.Analytics
import app.ads.SoundManager
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import components.AnimatedBox
import online.ui.OnlineViewContents
import services.Vibration

/**
 * The four menu buttons and the back arrow all move through appViewModel: navigate swaps the whole
 * scene, setOverlay puts the ranking over this menu, and goBack leaves it.
 */
@Composable
fun OnlineView(appViewModel: AppViewModel) {
    // Keyed on the constant true, the effect runs once each time OnlineView enters composition,
    // not on each recomposition, so a visit logs one screen view.
    LaunchedEffect(true) {
        Analytics.logScreenView("online_view", "OnlineView")
    }
    // Each button plays the tap feedback, then opens its scene.
    val open: (AppViewModel.Scene, Boolean) -> Unit = { scene, overlay ->
        SoundManager.instance.playButton()
        Vibration.instance.vibrateOnTap()
        if (overlay) appViewModel.setOverlay(scene) else appViewModel.navigate(scene)
    }
    // The Row fills the whole screen and the back arrow is drawn after it, so the arrow sits on
    // top in the top-left corner and takes the taps there.
    Box(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The second argument picks how the scene opens: false goes through navigate and
            // replaces this menu.
            AnimatedBox(isEnabled = true, onClick = { open(AppViewModel.Scene.Waiting, false) }, content = OnlineViewContents.playButtonContent)
            // The same scaled 40 gap separates each pair of buttons, so the four stay evenly
            // spaced around the centre.
            Spacer(modifier = Modifier.width(scaleSize(40).dp))
            // Ranking is the only button that passes true, so it opens through setOverlay over the
            // menu.
            AnimatedBox(isEnabled = true, onClick = { open(AppViewModel.Scene.Rank, true) }, content = OnlineViewContents.onlineRankingContent)
            Spacer(modifier = Modifier.width(scaleSize(40).dp))
            AnimatedBox(isEnabled = true, onClick = { open(AppViewModel.Scene.GarreVo, false) }, content = OnlineViewContents.onlineFriendContent)
            Spacer(modifier = Modifier.width(scaleSize(40).dp))
            // isEnabled is true for all four, so each one shrinks while pressed and accepts taps.
            AnimatedBox(isEnabled = true, onClick = { open(AppViewModel.Scene.Tournament, false) }, content = OnlineViewContents.onlineTournamentContent)
        }
        // offset comes after size and before clickable, so the 35 by 35 arrow and its tap area
        // both move 25 right and 15 down from the corner.
        Image(
            painter = painterResource(id = R.drawable.ic_back), null,
            modifier = Modifier
                .size(scaleSize(35).dp, scaleSize(35).dp)
                .offset(scaleSize(25).dp, scaleSize(15).dp)
                .clickable {
                    // The arrow plays only the sound. Unlike the four buttons, it does not
                    // vibrate.
                    SoundManager.instance.playButton()
                    appViewModel.goBack()
                }
        )
    }
}
