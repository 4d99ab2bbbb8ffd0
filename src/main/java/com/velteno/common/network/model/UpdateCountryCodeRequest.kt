/*
 * Gson-mapped request body holding only a country code under the country_code key.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class UpdateCountryCodeRequest(
    @SerializedName("country_code") val countryCode: String
)
