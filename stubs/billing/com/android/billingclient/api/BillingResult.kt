// Stand-in for Google Play Billing's BillingResult, which is not served here: the response code of
// a call (BillingClient.BillingResponseCode).
package com.android.billingclient.api

class BillingResult(val responseCode: Int)
