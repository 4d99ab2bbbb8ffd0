package com.velteno.common.network.model

import r9.c_2

data class MatchMakingRequest(
    @field:c_2("level") val level: Int?,
    @field:c_2("title") val title: String?,
    @field:c_2("tournament_id") val tournamentID: String?,
    @field:c_2("private") val `private`: Boolean,
    @field:c_2("slots") val slots: Int,
    @field:c_2("filter") val filter: String?
)
