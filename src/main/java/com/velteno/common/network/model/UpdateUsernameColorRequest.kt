package com.velteno.common.network.model

import r9.FieldName

/**
 * Kotlin name differs from the wire key: usernameColor is sent as "user_color".
 */
data class UpdateUsernameColorRequest(
    @FieldName("user_color") val usernameColor: String
)
