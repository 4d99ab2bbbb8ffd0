package com.velteno.common.network.model

import r9.FieldName

/**
 * Request body for registration; each property is sent under its FieldName key, not the Kotlin
 * name.
 */
data class RegisterRequest(
    @FieldName("username") val username: String,
    @FieldName("country_code") val countryCode: String
)
