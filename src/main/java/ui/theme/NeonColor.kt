/*
 * Neon accent colors: NC_WHITE takes its value from a Color companion accessor, and the rest come
 * from 0–255 RGB channels scaled into floats.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

// ---------- defining neon colors: ---------------
enum class NeonColor(val color: Color) {
    NC_WHITE(Color.White),
    NC_BLUE(Color(86 / 255f, 197 / 255f, 255 / 255f)),
    NC_PINK(Color(255 / 255f, 102 / 255f, 235 / 255f)),
    NC_GREEN(Color(132 / 255f, 254 / 255f, 132 / 255f)),
    NC_RED(Color(255 / 255f, 40 / 255f, 96 / 255f)),
    NC_GOLD(Color(255 / 255f, 215 / 255f, 0 / 255f));
}
