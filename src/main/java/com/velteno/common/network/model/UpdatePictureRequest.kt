package com.velteno.common.network.model

import r9.FieldName

/**
 * Request body that changes only the picture, sent as one string under "picture".
 */
data class UpdatePictureRequest(
    @FieldName("picture") val picture: String
)
