package com.velteno.common.network.model

import r9.FieldName

/**
 * One tournament as sent by the server; isRegistered is the only mutable field, so registration
 * state can change in place while other values stay fixed.
 */
data class Tournament(
    @FieldName("id") val id: String,
    @FieldName("game") val game: String,
    @FieldName("player_count") val playerCount: Int,
    @FieldName("start_at") val startAt: Int,
    @FieldName("end_at") val endAt: Int,
    @FieldName("is_registered") var isRegistered: Boolean,
    @FieldName("reward") val reward: Int,
    @FieldName("max_game_count") val maxGameCount: Int,
    @FieldName("score") val score: Int,
    @FieldName("game_count") val gameCount: Int,
    @FieldName("price") val price: Int
)
