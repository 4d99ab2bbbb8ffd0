/*
 * Maps four belt levels to fixed colors, each built from three float components.
 */
package common.ui.theme

import v0.Color

enum class BeltColor(val color: Color) {
    Green(Color(0.003921569f, 0.58431375f, 0.24705882f)),
    Yellow(Color(0.9137255f, 0.7490196f, 0.043137256f)),
    Orange(Color(0.9764706f, 0.39215687f, 0.22745098f)),
    Red(Color(0.7764706f, 0.007843138f, 0.011764706f))
}
