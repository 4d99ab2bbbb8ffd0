package com.velteno.common.network.model

import r9.FieldName

/**
 * Request body that changes only the country code, sent under "country_code".
 */
data class UpdateCountryCodeRequest(
    @FieldName("country_code") val countryCode: String
)
