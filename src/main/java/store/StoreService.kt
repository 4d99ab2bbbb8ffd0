/*
 * Sells coin packs and ad-free periods through Google Play Billing and credits them through the
 * app's backend. initBillingClient must run first: it builds the client with this object as the
 * purchase listener and connects, retrying after disconnects. querySkuDetails fetches the
 * products, and launchBillingFlow stores a callback and opens the purchase screen.
 * onPurchasesUpdated later parses each SKU, reports it to the server through buyItem, updates
 * AppViewModel, consumes the purchase and answers the stored callback.
 */
package store

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.ads.AnalyticsLogger
import app.nav.AppViewModel
import app.session.NetworkService
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.runBlocking
import com.velteno.common.network.model.BuyItemRequest

class StoreService private constructor() : PurchasesUpdatedListener {
    private var billingClient: BillingClient? = null
    /**
     * Set by launchBillingFlow and invoked on every purchase outcome; it is a single field, so
     * each new flow replaces the previous callback.
     */
    private var pendingCompletion: ((success: Boolean) -> Unit)? = null
    /**
     * Counts reconnect attempts after disconnects; a successful setup resets it to 0.
     */
    private var retryCount = 0

    /**
     * Consumes the token rather than only acknowledging it, so the same in-app product can be
     * bought again; the consumeAsync result is ignored.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        val acknowPurchaseParams =
            ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient?.consumeAsync(acknowPurchaseParams) { _, _ -> }
    }

    private suspend fun handleAds(paidMonths: Int, purchase: Purchase) {
        // One month counted as 31 days, in seconds
        val request = BuyItemRequest("no_ads_" + paidMonths * 2678400, 0)
        // For paidMonths 3 the item name becomes no_ads_8035200 with zero coins; only non-null
        // data counts as success, and only then is the purchase consumed.
        val (data, _) = NetworkService.instance.buyItem(request)
        data?.let {
            AppViewModel.instance.paywallOpen.value = false
            AppViewModel.instance.config.value = it
            AppViewModel.instance.applyNoAdsEntitlements()
            acknowledgePurchase(purchase)
            pendingCompletion?.invoke(true)
            return
        }

        pendingCompletion?.invoke(false)
    }

    private suspend fun handleCoins(coinsAmount: Int, purchase: Purchase) {
        // Coin packs send an empty item name with the coin count instead.
        val request = BuyItemRequest("", coinsAmount)
        val (data, _) = NetworkService.instance.buyItem(request)
        data?.let {
            AppViewModel.instance.config.value = it
            acknowledgePurchase(purchase)
            pendingCompletion?.invoke(true)
            return
        }

        pendingCompletion?.invoke(false)
    }

    /**
     * Logs each update's response code, then reports false for a cancellation, another error, an
     * empty list, a non-PURCHASED state or an unrecognized SKU.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val bundle = Bundle().apply {
            putInt("code", billingResult.responseCode)
        }
        AnalyticsLogger.getInstance().logEventWithParams("in_app_purchase", bundle)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            if (purchases.isNotEmpty()) {
                for (purchase in purchases) {
                    if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                        pendingCompletion?.invoke(false)
                        continue
                    }
                    // Only the first SKU of a purchase is read; for prefix.shop.coins.300 the
                    // split gives domain coins and value 300.
                    val sku = purchase.skus.first()
                    val skuFields = sku.split(".")
                    val skuDomain = skuFields[2]
                    val value = skuFields[3].toInt()
                    if (skuDomain == "ads" && value > 0) {
                        // runBlocking waits for the server call before the next purchase in the
                        // list is handled.
                        runBlocking { handleAds(value, purchase) }
                    } else if (skuDomain == "coins" && value > 0) {
                        runBlocking { handleCoins(value, purchase) }
                    } else {
                        pendingCompletion?.invoke(false)
                    }
                }
            } else {
                pendingCompletion?.invoke(false)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            pendingCompletion?.invoke(false)
        } else {
            // Handle any other error codes.
            pendingCompletion?.invoke(false)
        }
    }

    fun launchBillingFlow(item: SkuDetails, activity: Activity, completion: (success: Boolean) -> Unit) {
        pendingCompletion = completion
        val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(item).build()
        // Launch the billing flow
        billingClient?.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Requests the six in-app products and passes an empty list on a non-OK or empty response;
     * while billingClient is null, the query is skipped and completion is not called.
     */
    suspend fun querySkuDetails(completion: (items: List<SkuDetails>) -> Unit) {
        val id = "JALLALOR".lowercase()
        val skus = listOf("$id.shop.coins.100", "$id.shop.coins.300", "$id.shop.coins.1000",
            "$id.shop.ads.1", "$id.shop.ads.3", "$id.shop.ads.12")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skus).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                completion(skuDetailsList.toList())
            } else {
                completion(emptyList())
            }
        }
    }

    /**
     * Uses the Application held by AppViewModel as the context.
     */
    fun initBillingClient() {
        billingClient = BillingClient.newBuilder(AppViewModel.instance.getApplication<Application>())
            .enablePendingPurchases()
            .setListener(this)
            .build()
        startConnection()
    }

    fun startConnection() {
        // Stops once retryCount exceeds 3, so a run of failures gets at most three reconnects
        // after the first attempt.
        if (retryCount > 3) {
            return
        }
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK){
                    retryCount = 0
                }
            }
            // Schedules the retry one second later on the main thread; retry increments retryCount
            // before reconnecting.
            override fun onBillingServiceDisconnected() {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ retry() }, 1000)
            }

            private fun retry() {
                retryCount += 1
                startConnection()
            }
        })
    }

    /**
     * Holder together with the lazy delegate yields one shared instance, created on the first
     * getInstance call.
     */
    private object Holder {
        val instance = StoreService()
    }

    companion object {
        private val lazyInstance: Lazy<StoreService> = lazy { Holder.instance }
        fun getInstance(): StoreService = lazyInstance.value
    }
}
