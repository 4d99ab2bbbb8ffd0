package com.velteno.common.network.model

import r9.c_2

/**
 * Each field is bound to the JSON key named in its annotation, so renaming a property is safe but
 * changing a key string breaks mapping. The key for ai is "ia" as written.
 */
data class Player(
    @c_2("id") val id: String,
    @c_2("username") var username: String,
    @c_2("country_code") val countryCode: String,
    @c_2("score") var score: Int,
    @c_2("picture") var picture: String,
    @c_2("coins") var coins: Int,
    @c_2("user_color") var usernameColor: String,
    @c_2("items") val items: List<String>?,
    @c_2("tournament_result") var tournamentResults: List<TournamentResult>? = null,
    @c_2("access_token") var accessToken: String,
    @c_2("refresh_token") var refreshToken: String,
    @c_2("email") var email: String?,
    @c_2("password") var password: String?,
    @c_2("is_waiting") var isWaiting: Boolean,
    @c_2("ia") var ai: Boolean,
    @c_2("event") var event: Event
)

/**
 * Missing or wrongly typed entries never throw: strings become empty, numbers 0, flags false. A
 * score sent as a Long or Double fails the Int cast and also reads as 0.
 */
fun buildPlayer(from: Map<String, Any>): Player {
    /**
     * Email and password default to empty strings, not null, unlike items and tournamentResults,
     * which stay null when absent.
     */
    return Player(
        id = from["id"] as? String ?: "",
        username = from["username"] as? String ?:"",
        countryCode = from["country_code"] as? String ?:"",
        score = from["score"] as? Int ?:0,
        picture = from["picture"] as? String ?:"",
        coins = from["coins"] as? Int ?:0,
        usernameColor = from["user_color"] as? String ?:"",
        items = from["items"] as? List<String>,
        tournamentResults = from["tournament_result"] as? List<TournamentResult>,
        accessToken = from["access_token"] as? String ?:"",
        refreshToken = from["refresh_token"] as? String ?:"",
        email = from["email"] as? String ?:"",
        password = from["password"] as? String ?:"",
        isWaiting = from["is_waiting"] as? Boolean ?: false,
        ai = from["ia"] as? Boolean ?: false,
        event = from["event"] as? Event ?: Event("", hashMapOf())
    )
}
