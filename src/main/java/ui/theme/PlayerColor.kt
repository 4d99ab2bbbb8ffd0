/*
 * Ten player colors, each opaque and given as 0–255 RGB channels divided by 255 for Compose's
 * float constructor. Yellow uses 110, 70, 0, so it renders as a dark brownish tone rather than a
 * bright yellow.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

// ---------- defining player colors: ---------------

enum class PlayerColor(val color: Color) {
    Green(Color(26 / 255f, 132 / 255f, 31 / 255f)),
    Blue(Color(10 / 255f, 75 / 255f, 135 / 255f)),
    Red(Color(174 / 255f, 24 / 255f, 24 / 255f)),
    Purple(Color(95 / 255f, 11 / 255f, 96 / 255f)),
    Yellow(Color(110 / 255f, 70 / 255f, 0 / 255f)),
    Gray(Color(60 / 255f, 60 / 255f, 60 / 255f)),
    Pink(Color(238 / 255f, 37 / 255f, 207 / 255f)),
    Orange(Color(183 / 255f, 58 / 255f, 19 / 255f)),
    Cyan(Color(24 / 255f, 113 / 255f, 121 / 255f)),
    Black(Color(0 / 255f, 0 / 255f, 0 / 255f))
}
