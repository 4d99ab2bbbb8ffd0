/*
 * Status colors, each built from 0–255 RGB channels divided by 255 into Compose's 0–1 float range;
 * for example, 241/255f ≈ 0.945.
 */
package ui.theme

import androidx.compose.ui.graphics.Color

// ---------- defining status colors: ---------------
enum class StatusColor(val color: Color) {
    Yellow(Color(241 / 255f, 196 / 255f, 15 / 255f)),
    Red  (Color(196 / 255f, 40 / 255f, 40 / 255f)),
    Blue (Color(40 / 255f, 120 / 255f, 225 / 255f)),
    Success(Color(12 / 255f, 132 / 255f, 0 / 255f)),
    Failure(Color(255 / 255f, 55 / 255f, 0 / 255f));
}
