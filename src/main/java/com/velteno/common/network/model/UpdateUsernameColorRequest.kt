/*
 * Gson-mapped request body whose usernameColor property is serialized under the user_color JSON
 * key.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class UpdateUsernameColorRequest(
    @SerializedName("user_color") val usernameColor: String
)
