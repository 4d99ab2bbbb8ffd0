/*
 * Draws the tournament screen. On first composition it logs a screen view and asks the view model
 * to load the tournament. While `registering` is true it shows a centered spinner; otherwise it
 * shows the registered or unregistered body, chosen by the loaded tournament's isRegistered flag.
 * The title row, back button and faded tournament icon are declared after that body in a Box, so
 * they are drawn on top of it. Reading the view model's state values here makes the screen redraw
 * whenever loading or registration changes them.
 */
package app.online.tournament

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
import app.ads.AdService
import app.ads.Analytics
import app.nav.AppViewModel
import app.display.scaleSize
import com.velteno.jallalor.R

@Composable
fun TournamentView(appViewModel: AppViewModel, viewModel: TournamentViewModel) {
    val iconSize = scaleSize(35).dp

    // The constant key runs this effect once while the composable stays in the composition, not on
    // every recomposition.
    LaunchedEffect(true) {
        Analytics.logScreenView("tournament_view", "TournamentView")
        viewModel.loadTournament()
    }

    // `registering` starts true in the view model, so the spinner shows until loadTournament
    // finishes; register sets it true again for the length of its request.
    if (viewModel.registering.value) {
        Box(modifier = Modifier.fillMaxSize()) {
            CircularProgressIndicator(
                modifier = Modifier.size(iconSize).align(Alignment.Center),
                color = Color.White
            )
        }
    } else {
        // If loading ended without a tournament, nothing is drawn here, leaving only the header
        // and the icon.
        viewModel.tournament.value?.let {
            if (it.isRegistered)
                RegisteredTournamentView(appViewModel, viewModel)
            else
                UnRegisteredTournamentView(appViewModel, viewModel)
        }
    }

    Box {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.TOURNAMENT_TITLE),
                modifier = Modifier.offset(y = scaleSize(12).dp),
                color = Color.White,
                fontSize = scaleSize(30).sp,
                fontWeight = FontWeight.Bold
            )
        }

        Image(
            painter = painterResource(id = R.drawable.ic_back),
            contentDescription = null,
            modifier = Modifier.size(iconSize).offset(scaleSize(25).dp, scaleSize(15).dp).clickable {
                // Each back tap requests an interstitial before navigating away.
                AdService.instance.showInterstitial()
                appViewModel.goBack()
            }
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Bottom,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The Column's bottom arrangement places this icon at the bottom center, and the
            // offset then shifts it right and up by a scaled 16.
            Image(
                painter = painterResource(id = R.drawable.ic_tournament),
                contentDescription = null,
                modifier = Modifier.size(scaleSize(100).dp).offset(scaleSize(16).dp, -scaleSize(16).dp),
                alpha = 0.2f
            )
        }
    }
}
