// Stand-in for AppLovin MAX's rewarded-ad listener, which is not served here: the callbacks the
// stand-in MaxRewardedAd calls (the app overrides all of them).
package com.applovin.mediation

interface MaxRewardedAdListener {
    fun onAdLoaded(ad: MaxAd)
    fun onAdLoadFailed(adUnitId: String, error: MaxError)
    fun onAdDisplayed(ad: MaxAd)
    fun onAdDisplayFailed(ad: MaxAd, error: MaxError)
    fun onAdHidden(ad: MaxAd)
    fun onAdClicked(ad: MaxAd)
    fun onRewardedVideoStarted(ad: MaxAd) {}
    fun onRewardedVideoCompleted(ad: MaxAd) {}
    fun onUserRewarded(ad: MaxAd, reward: MaxReward)
}
