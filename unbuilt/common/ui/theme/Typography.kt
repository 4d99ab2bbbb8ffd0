/*
 * Shared Typography that sets only body1, as 16sp text with FontFamily.b.a() and FontWeight.b.e().
 */
package common.ui.theme

import common.ui.theme.Typography
import f2.sp
import r1.TextStyle
import w1.FontFamily
import w1.FontWeight

val typography = Typography(
    body1 = TextStyle(
        fontFamily = FontFamily.b.a(),
        fontWeight = FontWeight.b.e(),
        fontSize = 16.sp
    )
)
