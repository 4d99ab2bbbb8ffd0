/*
 * Event with a type string and free-form string-to-string notes under the JSON key "note".
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName
import java.util.HashMap

data class Event(
    @field:SerializedName("type") val type: String,
    @field:SerializedName("note") val note: HashMap<String, String>
)
