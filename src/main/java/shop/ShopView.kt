/*
 * Shows a modal shop panel over a dimmed backdrop, driven entirely by ShopViewModel state. On
 * entering composition it logs an analytics event and starts a refresh, and on leaving it calls
 * reset. While loading it shows a spinner; otherwise each section appears only when its own item
 * list is non-empty. A non-null prompt state opens a confirmation dialog. Its Yes button sends the
 * selected item to a store purchase, a rewarded ad or a direct buy.
 */
package shop

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ads.AdService
import app.ads.Analytics
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.launch

@Composable
fun ShopView(appViewModel: AppViewModel, viewModel: ShopViewModel) {
  val scope = rememberCoroutineScope()

  // The cast throws if the composition's context is not an Activity; the activity is needed later
  // by viewModel.purchase.
  val activity = LocalContext.current as Activity

  // The key true never changes, so the event is logged once per entry into composition, not on
  // every recomposition.
  LaunchedEffect(key1 = true) {
    Analytics.logScreenView("shop_view", "ShopView")
  }

  // The refresh job runs on the composition's scope, which is cancelled when the view leaves
  // composition; onDispose pairs each refresh with a reset at that point.
  DisposableEffect(key1 = true) {
    scope.launch { viewModel.refresh() }

    onDispose { viewModel.reset() }
  }

  Surface(
    modifier = Modifier.fillMaxSize(),
    color = Color.Black.copy(alpha = .4f),
  ) {
    BoxWithConstraints {
      // Read once here so the dialog and its Yes handler see the same prompt state; reading value
      // also makes this scope recompose when it changes.
      val promptState = viewModel.promptState.value

      // The panel size comes from the box constraints; for example, an 800 by 400 dp box gives a
      // 480 by 320 dp panel.
      Surface(
        modifier =
          Modifier
            .width(width = (this@BoxWithConstraints.maxWidth.value * .6).dp)
            .height(height = (this@BoxWithConstraints.maxHeight.value * .8).dp)
            .align(Alignment.Center)
            .clip(RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(5),
        color = Color.Black,
      ) {
        // Vertical scrolling lets the sections grow taller than the panel, which is capped at 80
        // percent of the box height.
        Column(
          modifier =
            Modifier
              .fillMaxWidth()
              .padding(
                start = scaleSize(16).dp,
                end = scaleSize(16).dp,
              )
              .verticalScroll(rememberScrollState()),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.CenterHorizontally,
        ) {
          Spacer(modifier = Modifier.height(scaleSize(16).dp))
          // While loading, every section is hidden, even if its list already holds items.
          if (viewModel.loading.value) {
            CircularProgressIndicator(
              color = Color.White,
            )
          } else {
            // Each section is skipped entirely when its list is empty; if all lists are empty,
            // only the two spacers remain.
            if (viewModel.coinItems.value.isNotEmpty()) {
              ShopViewCoins(
                appViewModel = appViewModel,
                viewModel = viewModel,
              )
            }
            if (viewModel.adItems.value.isNotEmpty()) {
              ShopViewAds(
                appViewModel = appViewModel,
                viewModel = viewModel,
              )
            }
            if (viewModel.featuredItems.value.isNotEmpty()) {
              ShopViewUsernameColor(
                appViewModel = appViewModel,
                viewModel = viewModel,
              )
            }
            if (viewModel.levelItems.value.isNotEmpty()) {
              ShopViewAvatar(
                appViewModel = appViewModel,
                viewModel = viewModel,
              )
            }
            if (viewModel.rewardItems.value.isNotEmpty()) {
              ShopViewReaction(appViewModel, viewModel)
            }
          }
          Spacer(modifier = Modifier.height(scaleSize(16).dp))
        }

        // Surface stacks its children like a Box, so this row is drawn over the column at the
        // panel's top-start corner rather than below it.
        Row(
          modifier = Modifier.fillMaxWidth(),
          horizontalArrangement = Arrangement.Start,
          verticalAlignment = Alignment.CenterVertically,
        ) {
          Image(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = null,
            modifier =
              Modifier
                .size(width = scaleSize(30).dp, height = scaleSize(30).dp)
                .offset(x = -scaleSize(6).dp, y = scaleSize(6).dp)
                .clickable {
                  // The close icon closes the shop overlay through the view model.
                  viewModel.reloadUser()
                },
          )
        }
      }

      if (promptState != null) {
        AlertDialog(
          onDismissRequest = { viewModel.clearSelection() },
          confirmButton = {
            Button(
              onClick = {
                scope.launch {
                  // The selection is read when the button is clicked, inside the coroutine, not
                  // captured at composition time.
                  val reward = viewModel.selectedItem.value

                  // Without a selected item, the dialog is simply cleared and nothing is bought.
                  if (reward == null) {
                    viewModel.clearSelection()
                    return@launch
                  }

                  val skuDetails = reward.details

                  // An item with skuDetails always goes to the store purchase, whatever the prompt
                  // state; only items without it reach the ad or direct-buy branches. For example,
                  // AskVideo with skuDetails still calls purchase.
                  if (skuDetails != null) {
                    viewModel.purchase(skuDetails, activity)
                  } else if (promptState == ShopViewModel.PurchasePromptState.AskVideo) {
                    // If no rewarded ad is available, nothing is shown, but the selection is still
                    // cleared below.
                    if (AdService.instance.hasRewarded()) {
                      AdService.instance.showRewardedAd()
                    }
                  } else {
                    viewModel.buy(reward)
                  }

                  // This runs after every branch, so the selection is cleared whether or not an ad
                  // was shown.
                  viewModel.clearSelection()
                }
              },
              colors =
                ButtonDefaults.buttonColors(
                  backgroundColor = appViewModel.background.value,
                ),
            ) {
              Text(stringResource(R.string.YES))
            }
          },
          dismissButton = {
            Button(
              onClick = { viewModel.clearSelection() },
              colors =
                ButtonDefaults.buttonColors(
                  backgroundColor = appViewModel.background.value,
                ),
            ) {
              Text(stringResource(R.string.NO))
            }
          },
          text = {
            when (promptState) {
              // The message follows the prompt state; any other state leaves the dialog with no
              // text.
              ShopViewModel.PurchasePromptState.AskVideo ->
                Text(
                  stringResource(R.string.EARN_COINS_MESSAGE),
                )
              ShopViewModel.PurchasePromptState.AskBuy ->
                Text(
                  stringResource(R.string.SHOP_BUY),
                )
              ShopViewModel.PurchasePromptState.VideoNotReady ->
                Text(
                  stringResource(R.string.EARN_COINS_NOT_AVAILABLE_MESSAGE),
                )
              else -> {
              }
            }
          },
        )
      }
    }
  }
}
