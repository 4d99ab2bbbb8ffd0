/*
 * Six neon color options. NC_WHITE takes its value from Color.b.i(), while the others use explicit
 * float components.
 */
package common.ui.theme

import v0.Color

enum class NeonColor(val color: Color) {
    NC_WHITE(Color.b.i()),
    NC_BLUE(Color(0.3372549f, 0.77254903f, 1.0f)),
    NC_PINK(Color(1.0f, 0.4f, 0.92156863f)),
    NC_GREEN(Color(0.5176471f, 0.99607843f, 0.5176471f)),
    NC_RED(Color(1.0f, 0.15686275f, 0.3764706f)),
    NC_GOLD(Color(1.0f, 0.84313726f, 0.0f))
}
