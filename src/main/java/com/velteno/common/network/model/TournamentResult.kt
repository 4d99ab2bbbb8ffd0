package com.velteno.common.network.model

import r9.FieldName

/**
 * Result of one tournament, carrying the full Tournament alongside this player's rank, score and
 * reward.
 */
data class TournamentResult(
    @FieldName("game") val game: String,
    @FieldName("rank") val rank: Int,
    @FieldName("score") val score: Int,
    @FieldName("reward") val reward: Int,
    @FieldName("tournament") val tournament: Tournament
)
