/*
 * Renders the tournament screen. On first entry it logs the screen view and asks the view model to
 * fetch the tournament. It then shows a spinner while `loading` is true. Otherwise it shows the
 * registered or unregistered view, chosen by the fetched tournament's `isRegistered` flag. A
 * header with the title, a back arrow and a faded trophy is always drawn on top.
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
import app.ads.SoundManager
import app.ads.ScreenTracker
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R

@Composable
fun TournamentView(
    appViewModel: AppViewModel,
    viewModel: TournamentViewModel,
) {
    // The key is a constant, so this runs once when the screen enters composition and not on each
    // recomposition. Tracking and fetching therefore happen once per visit.
    LaunchedEffect(true) {
        ScreenTracker.trackScreen("tournament_view", "TournamentView")

        viewModel.getTournament()
    }

    // Reading `loading.value` here ties composition to that state, so when it changes the spinner
    // is swapped for the content.
    if (viewModel.loading.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(
                        DimensionUtils.scaleLinear(35).dp,
                        DimensionUtils.scaleLinear(35).dp
                    )
                    .align(Alignment.Center),
                color = Color.White
            )
        }
    } else {
        // If loading has finished but `tournament` is still null, nothing is drawn under the
        // header.
        viewModel.tournament.value?.let {
            if (it.isRegistered) {
                RegisteredTournamentView(
                    appViewModel = appViewModel,
                    viewModel = viewModel
                )
            } else {
                UnRegisteredTournamentView(
                    appViewModel = appViewModel,
                    viewModel = viewModel
                )
            }
        }
    }

    // This Box comes after the loading/content branch in the same scope, so it is drawn over the
    // spinner or tournament view and stays visible in every state.
    Box {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.TOURNAMENT_TITLE),
                modifier = Modifier.offset(y = DimensionUtils.scaleLinear(12).dp),
                color = Color.White,
                fontSize = DimensionUtils.scaleLinear(30).sp,
                fontWeight = FontWeight.Bold,
            )
        }

        // Here `offset` moves where the arrow is drawn without changing the space it takes in
        // layout.
        Image(
            painter = painterResource(id = R.drawable.baseline_arrow_back_24),
            contentDescription = null,
            modifier = Modifier
                .size(DimensionUtils.scaleLinear(35).dp, DimensionUtils.scaleLinear(35).dp)
                .offset(DimensionUtils.scaleLinear(25).dp, DimensionUtils.scaleLinear(15).dp)
                .clickable {
                    // The button sound plays before navigation so the click is heard even as the
                    // screen leaves.
                    SoundManager.getInstanceLazy().playButton()
                    appViewModel.goBack()
                }
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The trophy is a faint backdrop at 20% alpha. It is shifted 16 scaled units right and
            // 16 up from its centred top position.
            Image(
                painter = painterResource(R.drawable.icon_trophy),
                contentDescription = null,
                modifier = Modifier
                    .size(DimensionUtils.scaleLinear(100).dp, DimensionUtils.scaleLinear(100).dp)
                    .offset(DimensionUtils.scaleLinear(16).dp, -DimensionUtils.scaleLinear(16).dp),
                alpha = 0.2f
            )
        }
    }
}
