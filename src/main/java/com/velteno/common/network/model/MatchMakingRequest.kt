/*
 * Matchmaking request body in which level, title, tournament ID and filter may be null, while the
 * private flag and slot count must always be given.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class MatchMakingRequest(
    @field:SerializedName("level") val level: Int?,
    @field:SerializedName("title") val title: String?,
    @field:SerializedName("tournament_id") val tournamentID: String?,
    @field:SerializedName("private") val `private`: Boolean,
    @field:SerializedName("slots") val slots: Int,
    @field:SerializedName("filter") val filter: String?
)
