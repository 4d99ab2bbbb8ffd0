/*
 * Carries a count and a rank with an optional player list, which is null when absent.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class RankResponse(@SerializedName("count") val count: Int,
                        @SerializedName("rank") val rank : Int,
                        @SerializedName("players") val players : List<Player>?)
