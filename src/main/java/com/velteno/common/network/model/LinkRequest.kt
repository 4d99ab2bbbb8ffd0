package com.velteno.common.network.model

import r9.c_2

data class LinkRequest(
    @field:c_2("email") val email: String,
    @field:c_2("password") val password: String,
    @field:c_2("action") val action: String?
)
