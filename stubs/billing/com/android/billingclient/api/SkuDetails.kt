// Stand-in for Google Play Billing's SkuDetails, which is not served here. With no Play Store, the
// details of a SKU "<game>.shop.<type>.<count>" are made from the SKU itself: a cent per coin for
// "coins", one currency unit per month for "ads", formatted in the default locale's currency.
// A SKU without a numeric count gets no details, as Play gives none for an unknown SKU.
package com.android.billingclient.api

import java.text.NumberFormat

class SkuDetails(val sku: String, val price: String) {
    internal companion object {
        fun forSku(sku: String): SkuDetails? {
            val parts = sku.split(".")
            val count = parts.lastOrNull()?.toIntOrNull() ?: return null
            val cents = if (parts.getOrNull(parts.size - 2) == "ads") count * 100L else count.toLong()
            return SkuDetails(sku, NumberFormat.getCurrencyInstance().format(cents / 100.0))
        }
    }
}
