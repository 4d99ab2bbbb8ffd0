package com.velteno.common.network.model

import r9.c_2

/**
 * Both tokens are sent together, keyed like Player's token fields.
 */
data class RefreshRequest(@c_2("refresh_token") val refreshToken : String,
                          @c_2("access_token") val accessToken : String)
