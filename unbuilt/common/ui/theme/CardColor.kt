/*
 * Ten card colors, each a fixed Color built from three floats. Declaration order sets each entry's
 * ordinal and the order of values(), so reordering or inserting entries changes any stored
 * ordinal.
 */
package common.ui.theme

import v0.Color

enum class CardColor(val color: Color) {
    Green(Color(0.101960786f, 0.5176471f, 0.12156863f)),
    Blue(Color(0.039215688f, 0.29411766f, 0.5294118f)),
    Red(Color(0.68235296f, 0.09411765f, 0.09411765f)),
    Purple(Color(0.37254903f, 0.043137256f, 0.3764706f)),
    Yellow(Color(0.43137255f, 0.27450982f, 0.0f)),
    Gray(Color(0.23529412f, 0.23529412f, 0.23529412f)),
    Pink(Color(0.93333334f, 0.14509805f, 0.8117647f)),
    Orange(Color(0.7176471f, 0.22745098f, 0.07450981f)),
    Cyan(Color(0.09411765f, 0.44313726f, 0.4745098f)),
    Black(Color(0.0f, 0.0f, 0.0f))
}
