package com.velteno.common.network.model

import r9.FieldName

/**
 * Registration reply; both tokens are non-null strings, so a reply missing either key cannot fill
 * this class.
 */
data class RegisterResponse(
    @FieldName("refresh_token") val refreshToken: String,
    @FieldName("access_token") val accessToken: String
)
