package app.ui.metrics

import app.core.ScreenScale
import kotlin.math.pow

/**
 * Returns a [Float] dp value that scales linearly with the current
 * UI scale factor.
 *
 * Use this if you want non-font elements to scale directly.
 */
fun Int.scaleLinear(): Float = this * ScreenScale.instance.scale

/**
 * Returns a [Float] value scaled by the current UI scale factor.
 * Above a factor of 1 the factor is damped (raised to the power 0.8),
 * so the value grows slower than with [scaleLinear].
 */
fun Int.scaleFontSize(): Float {
    // Example: at a scale of 2, 10 becomes about 17.4 here, against 20 from scaleLinear; at 1 or
    // below both give the same value.
    val c = ScreenScale.instance.scale
    return if (c > 1f) {
        this * c.pow(0.8f)
    } else {
        this * c
    }
}
