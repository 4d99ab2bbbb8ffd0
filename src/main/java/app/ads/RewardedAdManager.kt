/*
 * Loads and shows an AppLovin MAX rewarded ad, reloading it after it is hidden or fails to
 * display. start must run before isReady or showAd, which read the lateinit ad created in initAd.
 * Failed loads retry after a growing delay that a successful load resets. A granted reward sends a
 * buyItem request and stores any returned player in the config.
 */
package app.ads

import android.app.Activity
import android.os.Handler
import androidx.lifecycle.viewModelScope
import app.nav.AppViewModel
import app.session.NetworkService
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import com.velteno.jallalor.BuildConfig
import com.velteno.common.network.model.BuyItemRequest
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.launch

class RewardedAdManager: MaxRewardedAdListener {
  lateinit var activity: Activity
  private lateinit var rewardedAd: MaxRewardedAd
  /**
   * Counts consecutive load failures; it is a Double so pow can use it directly.
   */
  private var failureCount: Double = 0.0

  fun initAd() {
    rewardedAd = MaxRewardedAd.getInstance(BuildConfig.AD_REWARDS_ID, activity)
    rewardedAd.setListener(this)
    rewardedAd.loadAd()
  }

  fun start(activity: Activity) {
    this@RewardedAdManager.activity = activity
    initAd()
  }

  fun isReady(): Boolean {
    return rewardedAd.isReady
  }

  fun showAd() {
    if (rewardedAd.isReady) {
      rewardedAd.showAd(activity)
    }
  }

  override fun onAdClicked(p0: MaxAd) {}

  override fun onAdDisplayed(p0: MaxAd) {}

  override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
    rewardedAd.loadAd()
  }

  override fun onAdLoaded(p0: MaxAd) {
    failureCount = 0.0
  }

  override fun onAdLoadFailed(_p0: String, p1: MaxError) {
    // Exponential backoff, capped at 2^6 seconds
    failureCount += 1.0
    val power = min(failureCount, 6.0)
    // For example, the third failure in a row gives a power of 3 and a delay of 8000 ms; from the
    // sixth failure on, the delay stays at 64000 ms.
    val delay = TimeUnit.SECONDS.toMillis((2.0.pow(power)).toLong())

    Handler().postDelayed({ reloadAd() }, delay)
  }

  override fun onAdHidden(p0: MaxAd) {
    rewardedAd.loadAd()
  }

  override fun onRewardedVideoStarted(ad: MaxAd) {
    super.onRewardedVideoStarted(ad)
  }

  override fun onRewardedVideoCompleted(ad: MaxAd) {
    super.onRewardedVideoCompleted(ad)
  }

  override fun onUserRewarded(p0: MaxAd, p1: MaxReward) {
    AppViewModel.instance.viewModelScope.launch {
      // A null player leaves the config unchanged, and the second returned value is ignored.
      val (player, _) = NetworkService.instance.buyItem(BuyItemRequest("",5))
      if (player != null) {
        AppViewModel.instance.config.value = player
      }
    }
  }

  private fun reloadAd() {
    rewardedAd.loadAd()
  }
}
