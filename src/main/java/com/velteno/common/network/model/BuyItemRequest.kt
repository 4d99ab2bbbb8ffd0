/*
 * Request body for buying an item, carrying the item name and a coin count.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class BuyItemRequest(@field:SerializedName("item") val item: String,
                          @field:SerializedName("coins") val coins: Int)
