// Stand-in for AppLovin MAX's rewarded ad, which is not served here. No network: loadAd succeeds at
// once (onAdLoaded); showAd on a loaded ad plays nothing and calls onAdDisplayed, the video
// started/completed callbacks, onUserRewarded, then onAdHidden, after which the ad is no longer
// ready. showAd before a load does nothing. Listeners are called before the call returns.
package com.applovin.mediation.ads

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener

class MaxRewardedAd private constructor() {
    private val ad = object : MaxAd {}
    private var listener: MaxRewardedAdListener? = null

    var isReady = false
        private set

    fun setListener(listener: MaxRewardedAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        isReady = true
        listener?.onAdLoaded(ad)
    }

    fun showAd(activity: Activity) {
        if (!isReady) return
        isReady = false
        listener?.run {
            onAdDisplayed(ad)
            onRewardedVideoStarted(ad)
            onRewardedVideoCompleted(ad)
            onUserRewarded(ad, object : MaxReward {})
            onAdHidden(ad)
        }
    }

    companion object {
        fun getInstance(adUnitId: String, activity: Activity) = MaxRewardedAd()
    }
}
