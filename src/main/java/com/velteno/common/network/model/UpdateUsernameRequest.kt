package com.velteno.common.network.model

import r9.FieldName

/**
 * Request body that changes only the username, sent under "username".
 */
data class UpdateUsernameRequest(
    @FieldName("username") val username: String
)
