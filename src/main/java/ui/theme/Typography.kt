/*
 * Typography for the app theme in which only body1 is set, at 16 sp; every other style keeps the
 * Typography constructor's defaults.
 */
package ui.theme

import androidx.compose.material.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

val defaultTextStyle = Typography(
        body1 = TextStyle(
                 fontWeight = FontWeight.Normal,
                 fontSize = 16.sp,
                 fontFamily = FontFamily.Default
        )
)
