package com.velteno.common.network.model

import r9.c_2

data class APIErrorValue(
    @field:c_2("http_code") val httpCode: Int,
    @field:c_2("internal_code") val internalCode: Int,
    @field:c_2("message") val message: String
)
