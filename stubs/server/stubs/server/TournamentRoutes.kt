// Stand-in for the game's server, which can't be had here: the tournament (GET /tournament,
// POST /tournament/register?tournament_id=ID, GET /tournament/ranking?size=N&tournament_id=ID
// [&player_id=ID]), one current tournament created at start, its players and scores in memory.
package stubs.server

import com.velteno.common.network.model.PlayerTournamentScore
import com.velteno.common.network.model.Tournament
import com.velteno.common.network.model.TournamentRankResponse

/** The current tournament: entry price, minimum reward, games each player may play. */
const val TOURNAMENT_ID = "t1"
const val TOURNAMENT_PRICE = 50
const val TOURNAMENT_REWARD = 500
const val TOURNAMENT_GAMES = 10

/** A registered player's standing. */
internal class Entry(val playerId: String, var score: Int = 0, var games: Int = 0)

internal fun GameServer.tournamentRoutes(clock: () -> Long) {
    val start = (clock() / 1000).toInt()
    val end = start + 3 * 24 * 3600
    val entries = LinkedHashMap<String, Entry>()

    /** The entries by score, highest first (ties in registration order). */
    fun ranked() = synchronized(entries) { entries.values.sortedByDescending { it.score } }

    /** The tournament as [playerId] sees it: registered or not, its own score and games. */
    fun view(playerId: String): Tournament = synchronized(entries) {
        val mine = entries[playerId]
        Tournament(
            id = TOURNAMENT_ID, game = "jallalor", playerCount = entries.size, startAt = start, endAt = end,
            isRegistered = mine != null, reward = TOURNAMENT_REWARD, maxGameCount = TOURNAMENT_GAMES,
            score = mine?.score ?: 0, gameCount = mine?.games ?: 0, price = TOURNAMENT_PRICE
        )
    }

    fun tournamentId(call: GameServer.Call) {
        if (call.query("tournament_id") != TOURNAMENT_ID) throw ApiFailure(404, "no such tournament")
    }

    route("GET", "/tournament") { call -> listOf(view(store.session(call.token).playerId)) }

    // Takes the price from the player's coins (400 "not enough coins" when short, as a purchase).
    route("POST", "/tournament/register") { call ->
        val session = store.session(call.token)
        tournamentId(call)
        synchronized(entries) {
            if (session.playerId in entries) throw ApiFailure(400, "already registered")
            store.update(session) { store.buy(it, "", -TOURNAMENT_PRICE) }
            entries[session.playerId] = Entry(session.playerId)
        }
        view(session.playerId)
    }

    route("GET", "/tournament/ranking") { call ->
        val me = store.session(call.token).playerId
        tournamentId(call)
        val size = call.query("size")?.toIntOrNull()?.takeIf { it > 0 } ?: throw ApiFailure(400, "bad size")
        val ranked = ranked()
        val from = call.query("player_id")?.let { after ->
            ranked.indexOfFirst { it.playerId == after }.takeIf { it >= 0 }?.plus(1)
                ?: throw ApiFailure(404, "player not registered")
        } ?: 0
        val players = store.players().associateBy { it.id }
        TournamentRankResponse(
            count = ranked.size,
            rank = ranked.indexOfFirst { it.playerId == me } + 1,
            players = ranked.drop(from).take(size).mapNotNull { e ->
                players[e.playerId]?.let {
                    PlayerTournamentScore(it.id, it.username, e.score, it.picture, it.countryCode, e.games, it.usernameColor)
                }
            }.toMutableList(),
            score = synchronized(entries) { entries[me]?.score }
        )
    }
}
