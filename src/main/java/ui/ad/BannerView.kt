/*
 * Shows a banner ad inside Compose by hosting a platform AdView through AndroidView, and draws
 * nothing at all while AdService reports ads as suppressed.
 */
package ui.ad

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import app.ads.AdService
import app.nav.AppViewModel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

@Composable
fun bannerView(appViewModel: AppViewModel, size: AdSize, id:String) {
    if(!AdService.instance.isAdSuppressed){

        // The factory runs when the view first enters composition, so the unit id and size are
        // applied and one ad request is made then.
        AndroidView(factory = {
            val adView = AdView(it)
            adView.setAdSize(size)
            adView.adUnitId = id
            adView.loadAd(AdRequest.Builder().build())
            adView
        },modifier = Modifier.size(width = size.width.dp, height = size.height.dp),
            onRelease = { it.destroy() })
    }
}
