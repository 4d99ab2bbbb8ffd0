package com.velteno.common.network.model

import r9.c_2
import java.util.HashMap

data class Event(
    @field:c_2("type") val type: String,
    @field:c_2("note") val note: HashMap<String, String>
)
