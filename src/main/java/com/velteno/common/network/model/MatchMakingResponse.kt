package com.velteno.common.network.model

import r9.c_2

data class MatchMakingResponse(
    @field:c_2("game_host") val gameHost: String
)
