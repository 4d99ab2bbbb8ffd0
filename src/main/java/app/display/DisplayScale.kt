/*
 * Multiplies integer sizes by the screen scale; above 1, fonts grow only by scale^0.8.
 */
package app.display

import app.core.ScreenScale
import kotlin.math.pow

fun Int.scaleFont(): Float {
    val scale = ScreenScale.instance.scale
    return (this * if (scale > 1f) scale.pow(0.8f) else scale)
}

fun Int.scaleSize(): Float {
    return this * ScreenScale.instance.scale
}

@JvmName("scaleSizeOf")
fun scaleSize(n: Int): Float = n.scaleSize()
