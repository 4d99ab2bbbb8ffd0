package shop

import com.android.billingclient.api.SkuDetails

/**
 * Data class with details about an item that can be bought in the store
 * @param id is the SKU id
 * @param price is the item value
 * @param isBought is TRUE if bought once
 * @param details is the optional SkuDetails returned from Google Play
 */
data class ShopItem(
    val id: String,
    val price: Int,
    val isBought: Boolean,
    var details: SkuDetails? = null,
)
