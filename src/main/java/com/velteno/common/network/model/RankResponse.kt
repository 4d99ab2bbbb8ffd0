package com.velteno.common.network.model

import r9.c_2

/**
 * players may be null when the response omits the list.
 */
data class RankResponse(@c_2("count") val count: Int,
                        @c_2("rank") val rank : Int,
                        @c_2("players") val players : List<Player>?)
