package com.velteno.common.network.model

import r9.c_2

data class BuyItemRequest(@field:c_2("item") val item: String,
                          @field:c_2("coins") val coins: Int)
