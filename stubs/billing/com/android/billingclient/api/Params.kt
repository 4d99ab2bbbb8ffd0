// Stand-in for Google Play Billing's parameter builders (SkuDetails-era API), which are not served
// here: they only carry what the app sets to the stand-in BillingClient.
package com.android.billingclient.api

class SkuDetailsParams private constructor(internal val skusList: List<String>, internal val skuType: String) {
    class Builder internal constructor() {
        private var skusList: List<String> = emptyList()
        /**
         * Here the type defaults to INAPP and the list to empty, so build never throws; Play
         * Billing's builder throws when either has not been set.
         */
        private var skuType = BillingClient.SkuType.INAPP

        fun setSkusList(skusList: List<String>): Builder {
            this.skusList = skusList.toList()
            return this
        }

        fun setType(type: String): Builder {
            skuType = type
            return this
        }

        fun build() = SkuDetailsParams(skusList, skuType)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(internal val skuDetails: SkuDetails) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails): Builder {
            this.skuDetails = skuDetails
            return this
        }

        fun build() = BillingFlowParams(requireNotNull(skuDetails) { "SkuDetails must be set" })
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken: String? = null

        fun setPurchaseToken(purchaseToken: String): Builder {
            this.purchaseToken = purchaseToken
            return this
        }

        fun build() = ConsumeParams(requireNotNull(purchaseToken) { "Purchase token must be set" })
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
