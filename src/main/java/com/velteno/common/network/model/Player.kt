/*
 * Defines the player record exchanged as JSON, with Gson annotations tying each property to its
 * snake_case key. It also builds the same record from a loosely typed map, using the same keys, so
 * renaming a key means changing both places.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class Player(
    @SerializedName("id") val id: String,
    @SerializedName("username") var username: String,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("score") var score: Int,
    @SerializedName("picture") var picture: String,
    @SerializedName("coins") var coins: Int,
    @SerializedName("user_color") var usernameColor: String,
    @SerializedName("items") val items: List<String>?,
    @SerializedName("tournament_result") var tournamentResults: List<TournamentResult>? = null,
    @SerializedName("access_token") var accessToken: String,
    @SerializedName("refresh_token") var refreshToken: String,
    @SerializedName("email") var email: String?,
    @SerializedName("password") var password: String?,
    @SerializedName("is_waiting") var isWaiting: Boolean,
    @SerializedName("ia") var ai: Boolean,
    @SerializedName("event") var event: Event
)

/**
 * Each entry is read with a safe cast, so a missing key or a value of another type gives a default
 * instead of throwing. For example, a score stored as the Double 12.0 is not an Int and becomes 0.
 * Email and password fall back to an empty string, while items and tournament results stay null.
 * The list casts only check that the value is a List, since element types are erased.
 */
fun buildPlayer(from: Map<String, Any>): Player {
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
