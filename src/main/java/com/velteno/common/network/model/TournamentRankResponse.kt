/*
 * Gson-mapped ranking with a count, a rank, a nullable mutable players list and an optional score.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class TournamentRankResponse(
    @SerializedName("count") val count: Int,
    @SerializedName("rank") val rank: Int,
    @SerializedName("players") val players: MutableList<PlayerTournamentScore>?,
    @SerializedName("score") val score: Int? = null
)
