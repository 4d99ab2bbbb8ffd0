/*
 * Gson-mapped request body holding a single picture string under the picture key.
 */
package com.velteno.common.network.model

import com.google.gson.annotations.SerializedName

data class UpdatePictureRequest(
    @SerializedName("picture") val picture: String
)
