// Stand-in for Google Play Billing's BillingClient (SkuDetails-era API), which is not served here.
// There is no Play Store: the client connects at once, knows the SKUs it is asked for (prices from
// the SKU's own count, see SkuDetails.forSku), owns nothing, and a purchase flow ends with
// USER_CANCELED and no purchase. Only test code may set paidForTests, which makes the flow end with
// a purchase of the item instead; main code never sets it. Listeners are called before the call
// returns.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    private val ownedTokens = mutableSetOf<String>()

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun enablePendingPurchases(): Builder = this

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): BillingClient =
            BillingClient(requireNotNull(listener) { "Please provide a valid listener for purchases updates." })
    }

    fun startConnection(listener: BillingClientStateListener) {
        listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val details = params.skusList.mapNotNull { SkuDetails.forSku(it) }
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details.toMutableList())
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (paidForTests) {
            val sku = params.skuDetails.sku
            val token = "token.$sku.${ownedTokens.size + 1}"
            ownedTokens.add(token)
            val purchase = Purchase(arrayListOf(sku), token, Purchase.PurchaseState.PURCHASED)
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase))
        } else {
            listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null)
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
        val code = if (ownedTokens.remove(params.purchaseToken)) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        listener.onConsumeResponse(BillingResult(code), params.purchaseToken)
    }

    companion object {
        /** For test code only: true makes purchase flows complete with a purchase. Default unpaid. */
        @Volatile
        var paidForTests = false

        fun newBuilder(context: Context): Builder = Builder()
    }
}
