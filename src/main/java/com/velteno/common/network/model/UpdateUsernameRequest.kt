/*
 * Gson-mapped request body holding only a username under the username JSON key.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class UpdateUsernameRequest(
    @SerializedName("username") val username: String
)
