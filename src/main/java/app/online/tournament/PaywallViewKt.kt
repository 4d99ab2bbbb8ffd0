package app.online.tournament

import android.content.Context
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import app.ads.LocalSettings
import app.ads.SoundManager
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

    val userState: Player? = appViewModel.config.value
    // A missing player counts as zero coins, so the pay option never shows until player state is
    // present.
    val coins: Int = if (userState != null) userState.coins else 0

    val price: Int = LocalSettings.getInstance().price
    // Equal counts as enough. With a price of 100, a balance of 100 shows the pay label and buys,
    // while 99 sends the user to the shop.
    val hasEnoughCoins: Boolean = (coins >= price)

    val coroutineScope: CoroutineScope = rememberCoroutineScope()

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.6f)
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The panel takes 60% of the available width. A 400dp wide screen gives a 240dp panel.
            val backgroundWidth: Dp = (maxWidth.value * 0.6).dp

            Box(
                modifier = Modifier
                    .width(backgroundWidth)
                    .align(Alignment.Center)
            ) {
                // matchParentSize sizes the background to the Box after the Column has measured,
                // so the image never sets the panel's height.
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
                        Box(
                            modifier = Modifier
                                .paint(
                                    painter = rememberDrawablePainter(
                                        drawable = ContextCompat.getDrawable(context, R.drawable.avatar_bg_tab)
                                    ),
                                    sizeToIntrinsics = false,
                                    contentScale = ContentScale.Crop
                                )
                                .size(width = 200.scaleFontSize().dp, height = 45.dp)
                                .clickable {
                                    SoundManager.instance.playButton()
                                    // hasEnoughCoins was fixed when this composition ran. The tap
                                    // acts on the balance and price read then, not on values read
                                    // at tap time.
                                    if (hasEnoughCoins) {
                                        // The job runs in the scope from rememberCoroutineScope.
                                        // That scope is cancelled when PaywallView leaves
                                        // composition, so the purchase call should not depend on
                                        // the paywall staying on screen.
                                        coroutineScope.launch {
                                            appViewModel.paywallBuy()
                                        }
                                    } else {
                                        // The paywall flag is cleared before the overlay switches
                                        // to the shop, so the shop is not shown with the paywall
                                        // still marked open.
                                        appViewModel.paywallOpen.value = false
                                        appViewModel.setOverlay(AppViewModel.Scene.Shop)
                                    }
                                }
                        ) {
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

                        Box(
                            modifier = Modifier
                                .paint(
                                    painter = rememberDrawablePainter(
                                        drawable = ContextCompat.getDrawable(context, R.drawable.avatar_bg_tab)
                                    ),
                                    sizeToIntrinsics = false,
                                    contentScale = ContentScale.Crop
                                )
                                .size(width = 200.scaleFontSize().dp, height = 45.dp)
                                .clickable {
                                    SoundManager.instance.playButton()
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

                    // This bottom gap pairs with the top spacer so the content keeps space at both
                    // edges of the background.
                    Spacer(modifier = Modifier.height(height = 16.scaleLinear().dp))
                }
            }
        }
    }
}
