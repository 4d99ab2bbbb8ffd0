/*
 * Request body carrying the refresh and access tokens under their snake_case JSON keys.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class RefreshRequest(@SerializedName("refresh_token") val refreshToken : String,
                          @SerializedName("access_token") val accessToken : String)
