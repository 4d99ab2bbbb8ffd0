/*
 * Draws a modal paywall over the screen: a translucent black layer, a centred panel 60% of the
 * available width, a message, and a row of two tap targets, plus a third consent row under
 * conditions set by AdService. Coins come from the player in appViewModel.config and the price
 * from LocalSettings; comparing them picks both the first button's label and what its tap does.
 * Taps only call into AppViewModel, AdService and SoundManager, so buying, opening the shop and
 * loading ads all happen outside this function. The only local state is a remembered flag that
 * stops the consent button from acting more than once.
 */
package app.online.tournament

import android.content.Context
import android.content.res.Configuration
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import app.ads.AdService
import app.ads.LocalSettings
import app.ads.SoundManager
import app.config.ConfigUtils
import app.nav.AppViewModel
import app.ui.metrics.scaleFontSize
import app.ui.metrics.scaleLinear
import com.google.accompanist.drawablepainter.rememberDrawablePainter
import com.velteno.jallalor.R
import com.velteno.common.network.model.Player
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
public fun PaywallView(appViewModel: AppViewModel) {
    val context: Context = LocalContext.current
    val configuration: Configuration = LocalConfiguration.current
    val isTablet: Boolean = remember { ConfigUtils.isTablet(configuration) }

    // With no player loaded the coin count falls back to 0, so with any positive price the first
    // button offers to buy coins instead of paying.
    val userState: Player? = appViewModel.config.value
    val coins: Int = if (userState != null) userState.coins else 0

    val price: Int = LocalSettings.getInstance().price
    // The comparison is inclusive: with 50 coins and a price of 50 the player can pay; with 40
    // coins and a price of 50 the button leads to the shop.
    val hasEnoughCoins: Boolean = (coins >= price)

    // This scope is tied to the composition, so a purchase launched from it is cancelled if the
    // paywall leaves the composition before it finishes.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    // remember keeps this flag across recompositions. None of the code here sets it back to false,
    // so it resets only when the paywall leaves the composition and is shown again.
    val isProcessingReward: MutableState<Boolean> = remember { mutableStateOf(false) }

    // The surface fills the whole screen with black at 60% alpha, dimming whatever is underneath.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.6f)
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The panel width comes from the space the parent offers. For example, a maxWidth of
            // 800dp gives a 480dp panel. Its height is not set, so it follows the Column's
            // content.
            val backgroundWidth: Dp = (maxWidth.value * 0.6).dp

            Box(
                modifier = Modifier
                    .width(backgroundWidth)
                    .align(Alignment.Center)
            ) {
                // matchParentSize makes the background take the Box's size after the Column has
                // been measured. The image therefore stretches to the content's height without
                // changing it, and Crop cuts off whatever overflows.
                Image(
                    painter = rememberDrawablePainter(ContextCompat.getDrawable(context, R.drawable.et_background)),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.matchParentSize()
                )

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Vertical gaps and text sizes go through scaleLinear, while button widths
                    // further down go through scaleFontSize, so the two can scale differently.
                    Spacer(modifier = Modifier.height(height = 32.scaleLinear().dp))

                    Text(
                        text = stringResource(R.string.PAYWALL_TEXT) ,
                        color = Color.White,
                        fontSize = 18.scaleLinear().sp,
                        textAlign = TextAlign.Center,
                    )

                    Spacer(modifier = Modifier.height(height = 16.scaleLinear().dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The button has a fixed 45dp height, and only its width is scaled.
                        Box(
                            // The size comes before the paint: a paint not sized to its drawable
                            // takes all the room it is offered.
                            modifier = Modifier
                                .size(width = 200.scaleFontSize().dp, height = 45.dp)
                                .paint(
                                    painter = rememberDrawablePainter(
                                        drawable = ContextCompat.getDrawable(context, R.drawable.avatar_bg_tab)
                                    ),
                                    sizeToIntrinsics = false,
                                    contentScale = ContentScale.Crop
                                )
                                .clickable {
                                    // The click sound plays on every tap, before either branch is
                                    // chosen.
                                    SoundManager.instance.playButton()
                                    // hasEnoughCoins is the value captured at the last
                                    // composition, so the tap acts on the coin count the label was
                                    // drawn with.
                                    if (hasEnoughCoins) {
                                        coroutineScope.launch {
                                            // The purchase runs inside the composition-bound
                                            // scope, so the click handler returns right away.
                                            appViewModel.paywallBuy()
                                        }
                                    } else {
                                        // The paywall flag is cleared before the shop overlay is
                                        // set, so the paywall closes and the shop opens from the
                                        // same tap.
                                        appViewModel.paywallOpen.value = false
                                        appViewModel.setOverlay(AppViewModel.Scene.Shop)
                                    }
                                }
                        ) {
                            // The label follows the same hasEnoughCoins test as the tap handler.
                            // The pay text is formatted with the price read again from
                            // LocalSettings.
                            Text(
                                text = if (hasEnoughCoins)
                                    stringResource(R.string.PAYWALL_BUTTON_PAY, LocalSettings.getInstance().price) else
                                        stringResource(R.string.PAYWALL_BUTTON_BUY_COINS),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .padding(vertical = 10.dp),
                                color = Color.White,
                                fontSize = 18.scaleLinear().sp
                            )
                        }

                        // This second button is always shown, whatever the coin count.
                        Box(
                            modifier = Modifier
                                .size(width = 200.scaleFontSize().dp, height = 45.dp)
                                .paint(
                                    painter = rememberDrawablePainter(
                                        drawable = ContextCompat.getDrawable(context, R.drawable.avatar_bg_tab)
                                    ),
                                    sizeToIntrinsics = false,
                                    contentScale = ContentScale.Crop
                                )
                                .clickable {
                                    SoundManager.instance.playButton()
                                    // The buyInProgress flag is set before the shop overlay opens.
                                    // Unlike the first button, this handler leaves paywallOpen
                                    // unchanged.
                                    appViewModel.buyInProgress.value = true
                                    appViewModel.setOverlay(AppViewModel.Scene.Shop)
                                }
                        ) {
                            Text(
                                text = stringResource(R.string.PAYWALL_BUTTON_REMOVE_ADS),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .padding(vertical = 10.dp),
                                color = Color.White,
                                fontSize = 18.scaleLinear().sp
                            )
                        }
                    }

                    // The consent row appears only when AdService is in test mode and no consent
                    // is recorded. Outside those conditions the panel has just the two buttons.
                    if (AdService.instance.isTestMode() && !AdService.instance.hasUserConsent()) {
                        // A smaller gap than the one above the first row keeps the consent row
                        // close to the two buttons.
                        Spacer(modifier = Modifier.height(height = 4.scaleLinear().dp))

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The consent button is wider than the two above, at 350 scaled units
                            // against 200, and sits alone in its row.
                            Box(
                                modifier = Modifier
                                    .size(width = 350.scaleFontSize().dp, height = 45.dp)
                                    .paint(
                                        painter = rememberDrawablePainter(
                                            drawable = ContextCompat.getDrawable(context, R.drawable.avatar_bg_tab)
                                        ),
                                        sizeToIntrinsics = false,
                                        contentScale = ContentScale.Crop
                                    )
                                    .clickable {
                                        // This check and set make the tap handler act once, so
                                        // repeated taps do not repeat the sound or the AdService
                                        // call. Once the flag is set, the label below switches to
                                        // the loading text.
                                        if (!isProcessingReward.value) {
                                            // The flag is set first, so a second tap that arrives
                                            // during the sound or the AdService call already sees
                                            // it set.
                                            isProcessingReward.value = true
                                            SoundManager.instance.playButton()
                                            // AdService.instance.onResume() is the only ad call
                                            // this button makes. Any result it produces does not
                                            // flow back into this function.
                                            AdService.instance.onResume()
                                        }
                                    }
                            ) {
                                // Because the label reads isProcessingReward.value, setting the
                                // flag recomposes this Text and swaps in the loading string.
                                Text(text =
                                if (isProcessingReward.value)
                                    stringResource(R.string.PAYWALL_LOADING_AD)
                                else
                                    stringResource(R.string.PAYWALL_BUTTON_CONSENT),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .padding(vertical = 10.dp),
                                color = Color.White,
                                fontSize = 18.scaleLinear().sp
                            )
                            }
                        }
                    }

                    // The bottom gap is half the 32-unit top gap, so the content sits slightly
                    // above the middle of the background.
                    Spacer(modifier = Modifier.height(height = 16.scaleLinear().dp))
                }
            }
        }
    }
}
