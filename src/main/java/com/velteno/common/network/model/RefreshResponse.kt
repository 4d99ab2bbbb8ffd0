package com.velteno.common.network.model

import r9.c_2

/**
 * Carries both tokens back, keyed like the request.
 */
data class RefreshResponse(@c_2("refresh_token") val refreshToken: String,
                           @c_2("access_token") val accessToken: String)
