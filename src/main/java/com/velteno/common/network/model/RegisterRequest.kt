/*
 * Gson-mapped request body carrying a username and country code under snake_case JSON keys.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class RegisterRequest(
    @SerializedName("username") val username: String,
    @SerializedName("country_code") val countryCode: String
)
