/*
 * The app's ad service: it keeps the context and the activity that ads are shown in, and the
 * interstitial shown between deals. An interstitial is loaded once the ads are initialised; showing it
 * raises the cover (AppViewModel.promptVisible) until the player taps it away (onAdDismissed).
 * The no-ads entitlement suppresses every ad but the rewarded one, which the player asks for in
 * the shop (RewardedAdManager, started with the other ads).
 */
package app.ads

import ads.ConsentManager
import android.app.Activity
import android.content.Context
import app.nav.AppViewModel
import app.settings.GameSettings

class AdService {
    lateinit var context: Context
    lateinit var activity: Activity
    var hasInterstitial = false
        private set
    private val rewardedAdManager = RewardedAdManager()

    /** True while the player's no-ads time runs. */
    val isAdSuppressed: Boolean
        get() = GameSettings.instance.noAdsTime > System.currentTimeMillis()

    fun init(context: Context, activity: Activity) {
        this.context = context
        this.activity = activity
    }

    /** The ad unit id to request, as the ad networks take it. */
    fun getAdId(id: String): String = id

    fun initializeAds() {
        hasInterstitial = true
        rewardedAdManager.start(activity)
    }

    /** Shows the interstitial if one is loaded and no no-ads time runs; else does nothing. */
    fun showInterstitial() {
        if (isAdSuppressed || !hasInterstitial) return
        hasInterstitial = false
        AppViewModel.instance.promptVisible.value = true
    }

    fun isLoaded(): Boolean = hasInterstitial

    fun canAdsBePlayed(): Boolean = !isAdSuppressed

    /** Shows the interstitial when one is loaded; otherwise returns without one. */
    fun showOrReturn() {
        if (hasInterstitial && canAdsBePlayed()) showInterstitial()
    }

    fun onAdDismissed() {
        AppViewModel.instance.promptVisible.value = false
        hasInterstitial = true
    }

    fun hasRewarded(): Boolean = rewardedAdManager.isReady()

    fun showRewardedAd() {
        rewardedAdManager.showAd()
    }

    /** The consent test of the paywall, switched by Remote Config's paywallUseConsentTest. */
    fun isTestMode(): Boolean = LocalSettings.getInstance().useConsentTest

    fun hasUserConsent(): Boolean = ConsentManager.instance.hasConsent

    /** The ads start again, as when the app comes up: the interstitial and the rewarded ad. */
    fun onResume() = initializeAds()

    companion object {
        val instance: AdService by lazy { AdService() }
    }
}
