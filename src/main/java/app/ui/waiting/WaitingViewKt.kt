/*
 * Composable screen that lists players while a match is being set up. When the screen enters
 * composition, it logs a screen view and launches a coroutine that either resumes or starts the
 * view model's session. When it leaves, the player list is reset, and the match is cancelled only
 * in the online scene. The layout stacks a title, a card holding the player list, the view model's
 * status text and a banner, with a back button and a faded logo drawn over them.
 */
package app.ui.waiting

import ui.ad.bannerView as BannerAd
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.nav.AppViewModel
import com.google.android.gms.ads.AdSize
import com.velteno.jallalor.R
import app.display.scaleSize as scaled
import kotlinx.coroutines.launch
import players.PlayerItem
import app.ads.AdService
import app.ads.SoundManager
import app.ads.Analytics
import app.ads.LocalSettings

@Composable
fun WaitingView(appViewModel: AppViewModel, viewModel: WaitingViewModel = viewModel()) {
    val coroutineScope = rememberCoroutineScope()
    // The key is the constant true, so the screen view is logged once per entry into composition,
    // not on each recomposition.
    LaunchedEffect(true) {
        Analytics.logScreenView("waiting_view", "WaitingView")
    }
    // Because the key never changes, this setup runs once on entry, and onDispose runs once when
    // the screen leaves composition.
    DisposableEffect(true) {
        coroutineScope.launch {
            // If isLastHostRecent returns true, the existing session is resumed; otherwise a fresh
            // one is started.
            if (LocalSettings.getInstance().isLastHostRecent())
                viewModel.resume()
            else viewModel.start()
        }

        onDispose {
            viewModel.resetPlayers()
            // The scene is read at disposal time, so cancelMatch runs only if the app is still in
            // the Online scene when the screen leaves.
            if (appViewModel.scene.value == AppViewModel.Scene.Online)
                viewModel.cancelMatch()
        }
    }
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The card takes a fixed fraction of the available space: constraints of 800 by 450 dp
        // give a card of 500 by about 310 dp.
        val width = maxWidth / 1.6f
        val height = maxHeight / 1.45f
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
            Spacer(modifier = Modifier.height(scaled(16).dp))
            Text(text = stringResource(id = R.string.SERVER_DESC), color = Color.White, fontSize = scaled(20).sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(16.dp))
            // Card size is derived from the available constraints
            Card(
                modifier = Modifier.size(width, height),
                shape = RoundedCornerShape(5),
                backgroundColor = Color.Black.copy(alpha = .5f)
            ) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(scaled(16).dp)
                ) {
                    // The index is ignored. Each player row is followed by a divider, including
                    // the last row.
                    itemsIndexed(viewModel.players) { _, item ->
                        PlayerItem(appViewModel, item, -1, false, 1)
                        Divider(color = Color.LightGray.copy(alpha = .3f), thickness = 1.dp)
                    }
                }
            }
            Spacer(modifier = Modifier.height(scaled(8).dp))
            // The status is read during composition, so each recomposition shows its current
            // value.
            val statusText = viewModel.statusText.value
            Text(text = statusText, color = Color.White, fontSize = scaled(14).sp, fontWeight = FontWeight.Bold)
            // The weighted spacer takes the leftover height, which pushes the banner to the bottom
            // of the column.
            Spacer(modifier = Modifier.weight(scaled(1)))
            val adType = AdSize.BANNER
            // The box is sized to the banner's dp dimensions, so the ad gets a slot that exactly
            // fits it.
            Box(modifier = Modifier.size(adType.width.dp, adType.height.dp), contentAlignment = Alignment.Center) {
                BannerAd(appViewModel, adType, AdService.instance.getAdId("ca-app-pub-0000000000000000/0000000000"))
            }
        }

        // The back button is declared after the column, so it draws on top of it at the top-left
        // corner.
        Image(
            painter = painterResource(id = R.drawable.ic_back), null,
            modifier = Modifier
                .size(scaled(35).dp, scaled(35).dp)
                .offset(scaled(25).dp, scaled(15).dp)
                .clickable {
                    // The button sound plays before navigation back starts.
                    SoundManager.instance.playButton()
                    appViewModel.goBack()
                }
        )

        // Logo
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // The logo is declared last, so it draws above everything at the top-end corner. Its
            // offset shifts it right and up, and it is shown at 20% opacity.
            Image(
                painter = painterResource(id = R.drawable.ic_multiplayer), null, modifier = Modifier
                    .size(scaled(100).dp, scaled(100).dp)
                    .offset(scaled(16).dp, -scaled(16).dp),
                alpha = 0.2f
            )
        }
    }
}
