// Stand-in for the game's server, which can't be had here: the players it knows, their sessions
// (access and refresh tokens) and linked e-mails, kept in memory.
package stubs.server

import com.velteno.common.network.model.Event
import com.velteno.common.network.model.Player
import java.util.UUID

/**
 * Every register, refresh and retrieve opens a session: a new pair of tokens for one player. The
 * player record keeps the latest pair; answers carry the pair of the session that asked. A session
 * outlives a deleted player, so its tokens then answer 404 rather than 401.
 */
class PlayerStore(private val clock: () -> Long) {
    class Session(val playerId: String, val accessToken: String, val refreshToken: String)

    private val players = LinkedHashMap<String, Player>()
    private val byAccess = HashMap<String, Session>()
    private val byRefresh = HashMap<String, Session>()
    private var lastId = 0

    @Synchronized fun players(): List<Player> = players.values.toList()

    @Synchronized fun register(username: String, countryCode: String): Session {
        val id = (++lastId).toString()
        players[id] = Player(
            id = id, username = username.trim().ifEmpty { "Player$id" },
            countryCode = countryCode.trim().uppercase(), score = 0, picture = "p1",
            coins = START_COINS, usernameColor = "", items = emptyList(),
            accessToken = "", refreshToken = "", email = "", password = null,
            isWaiting = false, ai = false, event = Event("", hashMapOf())
        )
        return open(id)
    }

    /** The session of an access token: 401 when the token is unknown, 404 when its player is gone. */
    @Synchronized fun session(accessToken: String?): Session {
        val session = accessToken?.let { byAccess[it] } ?: throw ApiFailure(401, "unknown access token")
        if (session.playerId !in players) throw ApiFailure(404, "player not found")
        return session
    }

    /** Ends the session of [refreshToken] and opens a new one; 404 when unknown or its player is gone. */
    @Synchronized fun refresh(refreshToken: String): Session {
        val old = byRefresh[refreshToken]?.takeIf { it.playerId in players }
            ?: throw ApiFailure(404, "unknown refresh token")
        byRefresh.remove(old.refreshToken)
        byAccess.remove(old.accessToken)
        return open(old.playerId)
    }

    /** The player as [session] sees it: that session's tokens, no password. */
    @Synchronized fun view(session: Session): Player =
        (players[session.playerId] ?: throw ApiFailure(404, "player not found"))
            .copy(accessToken = session.accessToken, refreshToken = session.refreshToken, password = null)

    /** Replaces the stored player by [change] of it and answers it as [session] sees it. */
    @Synchronized fun update(session: Session, change: (Player) -> Player): Player {
        players[session.playerId] = change(players[session.playerId] ?: throw ApiFailure(404, "player not found"))
        return view(session)
    }

    @Synchronized fun delete(session: Session): Player = view(session).also { players.remove(session.playerId) }

    /**
     * Links [email] and [password] (the SHA-256 hex digest the app sends, compared as it comes) per the app's action: null or "update" sets them on this
     * player; "override" takes the e-mail from the player holding it; "retrieve" opens a session
     * on the player holding it (the answer then carries that player and its new tokens). An e-mail
     * held by another player answers 409 / internal 21 to a plain link (the app then offers
     * retrieve or override), a wrong password 403 / internal 23 (not 401, which would make
     * OkHttp's authenticator refresh and retry).
     */
    @Synchronized fun link(session: Session, email: String, password: String, action: String?): Session {
        view(session)
        val holder = players.values.firstOrNull { it.email.equals(email, ignoreCase = true) }
        if (holder != null && holder.id != session.playerId && holder.password != password)
            throw ApiFailure(403, "bad credentials", BAD_CREDENTIALS)
        when (action) {
            null, "", "update" -> {
                if (holder != null && holder.id != session.playerId)
                    throw ApiFailure(409, "e-mail linked to another player", EMAIL_TAKEN)
            }
            "override" -> if (holder != null && holder.id != session.playerId)
                players[holder.id] = holder.copy(email = "", password = null)
            "retrieve" -> return when {
                holder == null -> throw ApiFailure(403, "bad credentials", BAD_CREDENTIALS)
                holder.id == session.playerId ->
                    if (holder.password == password) session else throw ApiFailure(403, "bad credentials", BAD_CREDENTIALS)
                else -> open(holder.id)
            }
            else -> throw ApiFailure(400, "unknown action $action")
        }
        players[session.playerId] = players.getValue(session.playerId).copy(email = email, password = password)
        return session
    }

    /**
     * Adds [coins] (negative for a purchase; 400 if the balance would drop below 0) and grants
     * [item]: "" grants nothing, "no_ads_<seconds>" is a duration turned into the item
     * "no_ads_<expiry in epoch seconds>" (extending a running one), anything else joins items once.
     */
    fun buy(player: Player, item: String, coins: Int): Player {
        val balance = player.coins + coins
        if (balance < 0) throw ApiFailure(400, "not enough coins")
        val items = player.items.orEmpty()
        val granted = when {
            item.isEmpty() -> items
            item.startsWith(NO_ADS) -> {
                val seconds = item.removePrefix(NO_ADS).toDoubleOrNull()?.toLong()
                    ?: throw ApiFailure(400, "bad item $item")
                val running = items.filter { it.startsWith(NO_ADS) }
                    .mapNotNull { it.removePrefix(NO_ADS).toDoubleOrNull()?.toLong() }.maxOrNull() ?: 0
                val expiry = maxOf(clock() / 1000, running) + seconds
                items.filterNot { it.startsWith(NO_ADS) } + "$NO_ADS$expiry"
            }
            item in items -> items
            else -> items + item
        }
        return player.copy(coins = balance, items = granted)
    }

    private fun open(playerId: String): Session {
        val session = Session(playerId, UUID.randomUUID().toString(), UUID.randomUUID().toString())
        byAccess[session.accessToken] = session
        byRefresh[session.refreshToken] = session
        players[playerId] = players.getValue(playerId)
            .copy(accessToken = session.accessToken, refreshToken = session.refreshToken)
        return session
    }

    companion object {
        const val START_COINS = 100
        const val NO_ADS = "no_ads_"
        /** internal_code the app's LinkViewModel reads: e-mail held by another player (-> Choice). */
        const val EMAIL_TAKEN = 21
        /** internal_code the app's LinkViewModel reads: wrong e-mail or password. */
        const val BAD_CREDENTIALS = 23
    }
}
