/*
 * Five status colors as fixed three-float Colors, which mix hue names with the Success and Failure
 * outcomes.
 */
package common.ui.theme

import v0.Color

enum class StatusColor(val color: Color) {
    Yellow(Color(0.94509804f, 0.76862746f, 0.05882353f)),
    Red(Color(0.76862746f, 0.15686275f, 0.15686275f)),
    Blue(Color(0.15686275f, 0.47058824f, 0.88235295f)),
    Success(Color(0.047058824f, 0.5176471f, 0.0f)),
    Failure(Color(1.0f, 0.21568628f, 0.0f))
}
