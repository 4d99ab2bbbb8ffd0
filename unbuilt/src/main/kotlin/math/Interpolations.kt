/*
 * Linear interpolation helpers; fraction is not clamped, so values outside 0..1 extrapolate.
 */
package math

import kotlin.math.roundToInt

object Interpolations {
    @JvmStatic
    fun lerp(start: Float, stop: Float, fraction: Float): Float {
        return (1 - fraction) * start + fraction * stop
    }

    @JvmStatic
    fun lerpInt(start: Int, stop: Int, fraction: Float): Int {
        // Rounds the offset: 10 to 20 at 0.25 gives 10 + round(2.5) = 13.
        return start + ((stop - start).toDouble() * fraction).roundToInt()
    }
}
