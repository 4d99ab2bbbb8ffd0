/*
 * Email-and-password request body with an action string that may be null.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class LinkRequest(
    @field:SerializedName("email") val email: String,
    @field:SerializedName("password") val password: String,
    @field:SerializedName("action") val action: String?
)
