package com.velteno.common.network.model

import r9.c_2

data class Game(
    @field:c_2("id") val id: String,
    @field:c_2("title") val name: String,
    @field:c_2("master") var master: String,
    @field:c_2("host") var host: String,
    @field:c_2("slots") val slots: Int,
    @field:c_2("is_private") val isPrivate: Boolean,
    @field:c_2("players") var players: List<Player>
)
