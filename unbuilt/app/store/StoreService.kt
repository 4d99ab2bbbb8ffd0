/*
 * Connects to Google Play Billing, lists the coin and ad product IDs, starts purchases and turns
 * each finished purchase into a server-side item grant through AccountRepository. Setup starts the
 * connection with a bounded retry. launchPurchaseFlow stores the caller's completion. Play then
 * reports the result to onPurchasesUpdated, which parses the SKU, grants the item and consumes the
 * purchase. Every path ends by invoking that stored completion with true or false.
 */
package app.store

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import app.ads.AnalyticsLogger
import app.network.AccountRepository
import app.viewmodel.AppViewModel
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velteno.common.network.model.BuyItemRequest
import kotlinx.coroutines.runBlocking

class StoreService private constructor() : PurchasesUpdatedListener {
    /**
     * Holds the single instance; getInstance reaches it through a lazy delegate, so it is built on
     * first use.
     */
    private object InstanceHolder {
        val service = StoreService()
    }

    private var billingClient: BillingClient? = null
    /**
     * Only one completion is kept: a second launchPurchaseFlow replaces it before the first result
     * arrives.
     */
    private var purchaseCallback: ((Boolean) -> Unit)? = null
    /**
     * Counts reconnect attempts after disconnects and is reset to 0 by a successful setup.
     */
    private var retryCount = 0

    companion object {
        private val instance: StoreService by lazy { InstanceHolder.service }
        fun getInstance() = instance
    }

    /**
     * Every outcome, including cancel and errors, logs the response code and then resolves the
     * stored callback.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        val bundle = Bundle().apply {
            putInt("code", billingResult.responseCode)
        }
        lazy { AnalyticsLogger.getInstance() }.value.logEventWithParams(
            "in_app_purchase",
            bundle
        )
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            // An OK result with an empty list still counts as a failed purchase.
            if (purchases.isEmpty()) {
                purchaseCallback?.invoke(false)
                return
            }
            for (purchase in purchases) {
                // Pending or unknown purchases report false but do not stop the loop, so with
                // several purchases the callback can fire more than once.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    purchaseCallback?.invoke(false)
                    continue
                }
                val skus = purchase.skus
                // SKU format: <game>.shop.<type>.<count>
                val sku = skus.first().split(".")
                // For a SKU ending in ".shop.coins.300", split gives type "coins" and count 300.
                // An ID with fewer than four parts would throw here.
                val type = sku[2]
                val count = sku[3].toInt()
                if (type == "ads" && count > 0) {
                    // runBlocking holds the listener's thread until the server grant and state
                    // updates finish.
                    runBlocking {
                        handleAds(
                            count,
                            purchase
                        )
                    }
                } else if (type == "coins" && count > 0) {
                    runBlocking {
                        handleCoins(
                            count,
                            purchase
                        )
                    }
                } else {
                    purchaseCallback?.invoke(false)
                }
            }
            return
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            purchaseCallback?.invoke(false)
        } else {
            purchaseCallback?.invoke(false)
        }
    }

    /**
     * The result does not come back from this method; it arrives later in onPurchasesUpdated
     * through the stored completion.
     */
    fun launchPurchaseFlow(
        item: SkuDetails,
        activity: Activity,
        completion: (Boolean) -> Unit,
    ) {
        purchaseCallback = completion
        BillingFlowParams
            .newBuilder()
            .setSkuDetails(item)
            .build().also {
                // If initialize has not run, the client is null and nothing is launched, so the
                // completion is never called.
                billingClient?.launchBillingFlow(
                    activity, it
                )
            }
    }

    /**
     * Requests details for six in-app products whose IDs share a lowercased prefix and follow the
     * format parsed in onPurchasesUpdated.
     */
    suspend fun querySkuDetails(callback: (List<SkuDetails>) -> Unit) {
        val skuList = arrayListOf(
            "JALLALOR".lowercase() + ".shop.coins.100",
            "JALLALOR".lowercase() + ".shop.coins.300",
            "JALLALOR".lowercase() + ".shop.coins.1000",
            "JALLALOR".lowercase() + ".shop.ads.1",
            "JALLALOR".lowercase() + ".shop.ads.3",
            "JALLALOR".lowercase() + ".shop.ads.12",
        )
        SkuDetailsParams
            .newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build().also { params ->
                billingClient?.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                    if (billingResult.responseCode != BillingClient.BillingResponseCode.OK
                        || skuDetailsList.isNullOrEmpty()
                    ) {
                        // Any error or empty answer gives the caller an empty list rather than an
                        // error.
                        callback(emptyList())
                        return@querySkuDetailsAsync
                    }

                    skuDetailsList.let {
                        callback(it.toList())
                    }
                }
            }
    }

    /**
     * Must run before the query and purchase methods, which do nothing while the client is null.
     */
    fun initialize() {
        billingClient = BillingClient
            .newBuilder(AppViewModel.instance.application.baseContext)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        connectWithRetry()
    }

    fun connectWithRetry() {
        // retryCount runs 0, 1, 2, 3, so there is the first attempt plus three more after
        // disconnects. At 4 it stops until a successful setup resets it.
        if (retryCount > 3) return
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    retryCount = 0
                }
            }

            override fun onBillingServiceDisconnected() {
                // Posting to the main looper with a 1000 ms delay spaces out the reconnects.
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({
                    retryCount++
                    connectWithRetry()
                }, 1000)
            }
        })
    }

    private suspend fun handleAds(
        value: Int,
        purchase: Purchase,
    ) {
        // The item name encodes the duration: a count of 3 sends "no_ads_8035200" with a coin
        // amount of 0.
        BuyItemRequest("no_ads_" + 2678400 * value, 0).let { request ->
            AccountRepository.getInstance().buyItem(request).let {
                // A null first element of the repository's pair is treated as a failed grant, and
                // the purchase is left unconsumed.
                if (it.first != null) {
                    AppViewModel.instance.paywallOpen.value = false
                    AppViewModel.instance.playerState.value = it.first!!
                    AppViewModel.instance.applyAdFreeEntitlement()
                    acknowledgePurchase(purchase)
                    purchaseCallback?.invoke(true)
                    return
                }
            }
        }
        purchaseCallback?.invoke(false)
    }

    private suspend fun handleCoins(
        value: Int,
        purchase: Purchase,
    ) {
        // Coins use an empty item name and pass the SKU count as the amount, so "coins.300" asks
        // for 300.
        BuyItemRequest("", value).let { request ->
            AccountRepository.getInstance().buyItem(request).let {
                if (it.first != null) {
                    AppViewModel.instance.playerState.value = it.first!!
                    acknowledgePurchase(purchase)
                    purchaseCallback?.invoke(true)
                    return
                }
            }
        }
        purchaseCallback?.invoke(false)
    }

    // Consumes the purchase so the item can be bought again
    private fun acknowledgePurchase(purchase: Purchase) {
        ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
            .let {
                // The consume result is ignored, so a failed consume is not reported to the
                // caller.
                billingClient?.consumeAsync(
                    it
                ) { _, _ -> }
            }
    }
}
