// Stand-in for Google Play Billing's Purchase, which is not served here. The stand-in BillingClient
// makes one only when a test has set BillingClient.paidForTests.
package com.android.billingclient.api

class Purchase(val skus: ArrayList<String>, val purchaseToken: String, val purchaseState: Int) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}
