package com.velteno.common.network.model

import r9.FieldName

/**
 * Rank reply; players is nullable, so callers must handle an absent list separately from an empty
 * one.
 */
data class TournamentRankResponse(
    @FieldName("count") val count: Int,
    @FieldName("rank") val rank: Int,
    @FieldName("players") val players: MutableList<PlayerTournamentScore>?
)
