/*
 * Wraps the API error body, whose details sit under the JSON key "error".
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class APIError(
    @field:SerializedName("error") val value: APIErrorValue
)
