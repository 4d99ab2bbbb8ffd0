/*
 * Four badge colors, each given as 0–255 RGB channels scaled into Compose's 0–1 floats.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

enum class BadgeColor(val color: Color) {
    Green(Color(1 / 255f, 149 / 255f, 63 / 255f)),
    Yellow(Color(233 / 255f, 191 / 255f, 11 / 255f)),
    Orange(Color(249 / 255f, 100 / 255f, 58 / 255f)),
    Red(Color(198 / 255f, 2 / 255f, 3 / 255f)),
}
