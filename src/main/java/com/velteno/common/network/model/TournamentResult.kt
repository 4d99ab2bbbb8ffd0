/*
 * Gson-mapped result giving a game's rank, score and reward together with the nested Tournament it
 * belongs to.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class TournamentResult(
    @SerializedName("game") val game: String,
    @SerializedName("rank") val rank: Int,
    @SerializedName("score") val score: Int,
    @SerializedName("reward") val reward: Int,
    @SerializedName("tournament") val tournament: Tournament
)
