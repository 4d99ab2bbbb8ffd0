// Stand-in for the game's server, which can't be had here: its auth and player endpoints
// (/auth/register, /auth/refresh-session, GET/PUT/DELETE /player, POST /player/link).
package stubs.server

import com.velteno.common.network.model.RefreshResponse
import com.velteno.common.network.model.RegisterResponse

/** Keys of PUT /player, one per Update*Request and BuyItemRequest of the app. */
/** The form of a password on the wire: a SHA-256 digest in lowercase hex. */
private val SHA256_HEX = Regex("[0-9a-f]{64}")

private val EDITABLE = setOf("username", "country_code", "picture", "user_color", "item", "coins")

internal fun GameServer.playerRoutes() {
    route("POST", "/auth/register") { call ->
        val session = store.register(call.text("username") ?: "", call.text("country_code") ?: "")
        RegisterResponse(refreshToken = session.refreshToken, accessToken = session.accessToken)
    }

    route("POST", "/auth/refresh-session") { call ->
        val session = store.refresh(call.text("refresh_token") ?: throw ApiFailure(404, "no refresh token"))
        RefreshResponse(refreshToken = session.refreshToken, accessToken = session.accessToken)
    }

    route("GET", "/player") { call -> store.view(store.session(call.token)) }

    route("DELETE", "/player") { call -> store.delete(store.session(call.token)) }

    route("PUT", "/player") { call ->
        val session = store.session(call.token)
        if (EDITABLE.none(call::has)) throw ApiFailure(400, "nothing to change")
        store.update(session) { player ->
            var p = player
            call.text("username")?.let { p = p.copy(username = it.trim().ifEmpty { throw ApiFailure(400, "empty username") }) }
            call.text("country_code")?.let { p = p.copy(countryCode = it.trim().uppercase()) }
            call.text("picture")?.let { p = p.copy(picture = it.ifEmpty { throw ApiFailure(400, "empty picture") }) }
            call.text("user_color")?.let { p = p.copy(usernameColor = it) }
            if (call.has("item") || call.has("coins")) p = store.buy(p, call.text("item") ?: "", call.int("coins") ?: 0)
            p
        }
    }

    route("POST", "/player/link") { call ->
        val session = store.session(call.token)
        val email = call.text("email")?.trim()?.lowercase()?.ifEmpty { null } ?: throw ApiFailure(400, "no email")
        val password = call.text("password")?.ifEmpty { null } ?: throw ApiFailure(400, "no password")
        // The app sends the password's SHA-256 digest (app.util.encoded), never the password.
        if (!SHA256_HEX.matches(password)) throw ApiFailure(400, "password not encoded")
        store.view(store.link(session, email, password, call.text("action")))
    }
}
