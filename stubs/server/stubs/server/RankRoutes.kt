// Stand-in for the game's server, which can't be had here: the online ranking
// (GET /player/ranking?size=N[&player_id=ID]), computed from the players it holds.
package stubs.server

import com.velteno.common.network.model.Player
import com.velteno.common.network.model.RankResponse

/**
 * Players by score, highest first (ties in registration order). Without player_id the first
 * `size`; with it the `size` after that player (the app pages with the id of its last row).
 * rank is the asking player's place (1-based), count the number of players ranked.
 */
internal fun GameServer.rankRoutes() {
    route("GET", "/player/ranking") { call ->
        val me = store.session(call.token).playerId
        val size = call.query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiFailure(400, "bad size")
        val ranked = store.players().sortedByDescending { it.score }
        val from = call.query("player_id")?.let { after ->
            ranked.indexOfFirst { it.id == after }.takeIf { it >= 0 }?.plus(1)
                ?: throw ApiFailure(404, "player not found")
        } ?: 0
        RankResponse(
            count = ranked.size,
            rank = ranked.indexOfFirst { it.id == me } + 1,
            players = ranked.drop(from).take(size).map(::public)
        )
    }
}

/** A player as others see it: no tokens, e-mail or password. */
internal fun public(player: Player): Player =
    player.copy(accessToken = "", refreshToken = "", email = null, password = null)
