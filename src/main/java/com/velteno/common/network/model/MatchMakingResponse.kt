/*
 * Response carrying a single game host string, read from the JSON key "game_host".
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class MatchMakingResponse(
    @field:SerializedName("game_host") val gameHost: String
)
