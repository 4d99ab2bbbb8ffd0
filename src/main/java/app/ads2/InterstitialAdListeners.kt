/*
 * Top-level handlers, one per interstitial ad event (load failure, ready, opened, closed), each
 * given a LevelPlay interstitial listener and the ad info; every body is empty, so calling one
 * does nothing.
 */
package app.ads2

import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

fun onAdLoadFailed(
    listener: LevelPlayInterstitialAdListener,
    error: LevelPlayAdError,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdReady(
    listener: LevelPlayInterstitialAdListener,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdOpened(
    listener: LevelPlayInterstitialAdListener,
    adInfo: LevelPlayAdInfo
) {
}

fun onAdClosed(
    listener: LevelPlayInterstitialAdListener,
    adInfo: LevelPlayAdInfo
) {
}
