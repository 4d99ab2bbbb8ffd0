/*
 * Interpolates both indents between start and stop by fraction using a0_2.e.
 */
package graphics

import o1.a0_2

fun lerp(start: TextIndent, stop: TextIndent, fraction: Float): TextIndent {
    return TextIndent(
        firstLine = a0_2.e(start.firstLine, stop.firstLine, fraction),
        restLine = a0_2.e(start.restLine, stop.restLine, fraction)
    )
}
