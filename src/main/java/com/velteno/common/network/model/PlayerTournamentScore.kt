/*
 * Holds one player's tournament standing read from JSON, carrying a game count beside the score,
 * with each field tied to its snake_case key by Gson.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class PlayerTournamentScore(@SerializedName("id") val id: String,
                       @SerializedName("username") val username: String,
                       @SerializedName("score") val score : Int,
                       @SerializedName("picture") val picture: String,
                       @SerializedName("country_code") val countryCode : String,
                       @SerializedName("game_count") val gameCount : Int,
                       @SerializedName("user_color") val userColor : String)
