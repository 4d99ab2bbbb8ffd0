/*
 * Gson-mapped pair of refresh and access token strings read from snake_case JSON keys.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class RegisterResponse(
    @SerializedName("refresh_token") val refreshToken: String,
    @SerializedName("access_token") val accessToken: String
)
