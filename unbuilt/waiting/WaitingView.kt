/*
 * Compose screen shown while an online match is being put together. On entry it logs the screen
 * once, then either resumes or starts matchmaking through WaitingViewModel. On exit it resets that
 * view model and leaves the match if the app scene still reads Online. The layout is a centered
 * column: a header, a translucent card listing viewModel.players, the status text, and a banner
 * pushed to the bottom. A back button and a faint watermark are stacked over that column in the
 * same box.
 */
package waiting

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
import androidx.compose.material.Divider
import androidx.compose.material.Surface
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

import com.google.android.gms.ads.AdSize

import kotlinx.coroutines.launch

import app.ads.AdMobHelper
import app.ads.LocalSettings
import app.ads.ScreenTracker
import app.ads.SoundManager
import app.ui.metrics.DimensionUtils
import app.ui.player.PlayerRow
import app.viewmodel.AppViewModel
import ui.ad.BannerView

@Composable
fun WaitingView(appViewModel: AppViewModel, viewModel: WaitingViewModel = viewModel()) {
    val scope = rememberCoroutineScope()

    // The constant key means the tracking call runs once each time the view enters composition,
    // not on every recomposition.
    LaunchedEffect(true) {
        ScreenTracker.trackScreen("waiting_view", "WaitingView")
    }

    // Resume or start matchmaking when the view loads; leave the match when it goes away
    DisposableEffect(true) {
        // The coroutine uses the composition's scope, which is cancelled when the view leaves
        // composition. A resume or matchmaking start still running at that point stops. A recent
        // last host picks resume, and anything else starts fresh matchmaking.
        scope.launch {
            if (LocalSettings.getInstance().isLastHostRecent()) {
                viewModel.resume()
            } else {
                viewModel.startMatchmaking()
            }
        }
        // reset runs on every disposal. leaveMatch runs only when currentScene reads Online at
        // disposal time, so disposal under any other scene keeps the match.
        onDispose {
            viewModel.reset()
            if (appViewModel.currentScene.value == AppViewModel.Scene.Online) {
                viewModel.leaveMatch()
            }
        }
    }

  BoxWithConstraints(Modifier.fillMaxSize()) {
    // The card scales with the available space. In an 800 by 400 dp box it is about 552 dp wide
    // (800 / 1.45) and 250 dp tall (400 / 1.6).
    val cardHeight = maxHeight / 1.6f
    val cardWidth = maxWidth / 1.45f

    // Center area: server desc, player list, status, ad banner
    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Center,
      horizontalAlignment = Alignment.CenterHorizontally
    ) {
      Spacer(modifier = Modifier.height(DimensionUtils.scaleLinear(16).dp))
      Text(
        text = stringResource(com.velteno.jallalor.R.string.SERVER_DESC),
        color = Color.White,
        fontSize = DimensionUtils.scaleLinear(20).sp,
        fontWeight = FontWeight.Bold
      )
      Spacer(modifier = Modifier.height(16.dp))
      Surface(
        modifier = Modifier.size(cardWidth, cardHeight),
        shape = RoundedCornerShape(5),
        color = Color.Black.copy(alpha = 0.5f)
      ) {
        LazyColumn(
          modifier = Modifier.fillMaxSize().padding(DimensionUtils.scaleLinear(16).dp)
        ) {
          // The index is ignored. Every player row is followed by a divider, including the last
          // one.
          itemsIndexed(viewModel.players) { _, player ->
            PlayerRow(appViewModel, player, -1, false, 1)
            Divider(
              color = Color.Gray.copy(alpha = 0.3f),
              thickness = 1.dp
            )
          }
        }
      }

      Spacer(modifier = Modifier.height(DimensionUtils.scaleLinear(8).dp))

      // The status comes from the view model's statusText value, read during composition.
      Text(
        text = viewModel.statusText.value,
        color = Color.White,
        fontSize = DimensionUtils.scaleLinear(14).sp,
        fontWeight = FontWeight.Bold
      )

      // The weighted spacer takes all leftover height. This pushes the banner to the bottom, so
      // the Center arrangement leaves no free space to distribute.
      Spacer(modifier = Modifier.weight(DimensionUtils.scaleLinear(1)))

      // Footer: ad banner
      Box(
        modifier = Modifier.size(AdSize.BANNER.width.dp, AdSize.BANNER.height.dp),
        contentAlignment = Alignment.Center
      ) {
        BannerView(
          appViewModel,
          AdSize.BANNER,
          AdMobHelper.getInstance().createBannerAdView("ca-app-pub-0000000000000000/0000000000")
        )
      }
    }

    // Back button
    Image(
      painter = painterResource(id = com.velteno.jallalor.R.drawable.ic_arrow_left),
      contentDescription = null,
      modifier = Modifier
        .size(DimensionUtils.scaleLinear(35).dp, DimensionUtils.scaleLinear(35).dp)
        .offset(DimensionUtils.scaleLinear(25).dp, DimensionUtils.scaleLinear(15).dp)
        .clickable { SoundManager.obtainInstance().playButton(); appViewModel.goBack() }
    )

    // Watermark in the top corner, partly pushed off screen
    Column(
      modifier = Modifier.fillMaxSize(),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.End
    ) {
      // The offset moves the image right and up by the same scaled amount, so part of it falls
      // outside the box. It is drawn after the main column, so it sits on top of it, and alpha 0.2
      // keeps it faint.
      Image(
        painter = painterResource(id = com.velteno.jallalor.R.drawable.ic_jallalor_small),
        contentDescription = null,
        modifier = Modifier
          .size(DimensionUtils.scaleLinear(100).dp, DimensionUtils.scaleLinear(100).dp)
          .offset(DimensionUtils.scaleLinear(16).dp, -(DimensionUtils.scaleLinear(16).dp)),
        alpha = 0.2f
      )
    }
  }
}
