/*
 * Response body whose refresh and access tokens Gson reads from snake_case JSON keys.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class RefreshResponse(@SerializedName("refresh_token") val refreshToken: String,
                           @SerializedName("access_token") val accessToken: String)
