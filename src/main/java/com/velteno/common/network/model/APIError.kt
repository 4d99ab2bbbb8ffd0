package com.velteno.common.network.model

import r9.c_2

data class APIError(
    @field:c_2("error") val value: APIErrorValue
)
