/*
 * Game record whose JSON "title" fills name. The fields master, host and players are var, so they
 * can be replaced after parsing, while the other fields stay fixed.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class Game(
    @field:SerializedName("id") val id: String,
    @field:SerializedName("title") val name: String,
    @field:SerializedName("master") var master: String,
    @field:SerializedName("host") var host: String,
    @field:SerializedName("slots") val slots: Int,
    @field:SerializedName("is_private") val isPrivate: Boolean,
    @field:SerializedName("players") var players: List<Player>
)
