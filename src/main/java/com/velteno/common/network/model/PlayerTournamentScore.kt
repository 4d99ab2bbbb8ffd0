package com.velteno.common.network.model

import r9.c_2

/**
 * Keys mirror Player's for id, username, score, picture, country_code and user_color; game_count
 * exists only here.
 */
data class PlayerTournamentScore(@c_2("id") val id: String,
                       @c_2("username") val username: String,
                       @c_2("score") val score : Int,
                       @c_2("picture") val picture: String,
                       @c_2("country_code") val countryCode : String,
                       @c_2("game_count") val gameCount : Int,
                       @c_2("user_color") val userColor : String)
