// Stand-in for Google Mobile Ads' banner AdView, which is not served here: a plain, empty View.
// There is no network; loadAd fetches nothing and the banner stays blank.
package com.google.android.gms.ads

import android.content.Context
import android.view.View

class AdView(context: Context) : View(context) {
    private var adSize: AdSize? = null
    var adUnitId: String? = null

    fun setAdSize(adSize: AdSize) {
        this.adSize = adSize
    }

    fun loadAd(request: AdRequest) {}

    fun destroy() {}
}
