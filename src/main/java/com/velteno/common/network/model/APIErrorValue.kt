/*
 * Error details: HTTP status, internal numeric code and message, mapped from snake_case JSON keys.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class APIErrorValue(
    @field:SerializedName("http_code") val httpCode: Int,
    @field:SerializedName("internal_code") val internalCode: Int,
    @field:SerializedName("message") val message: String
)
