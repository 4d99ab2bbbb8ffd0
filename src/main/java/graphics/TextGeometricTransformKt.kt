/*
 * Interpolates both fields linearly; fraction 0.5 between scaleX 1 and 2 gives 1.5.
 */
package graphics

fun lerp(
    start: TextGeometricTransform,
    stop: TextGeometricTransform,
    fraction: Float
): TextGeometricTransform {
    return TextGeometricTransform(
        scaleX = androidx.compose.ui.util.lerp(start.scaleX, stop.scaleX, fraction),
        skewX = androidx.compose.ui.util.lerp(start.skewX, stop.skewX, fraction)
    )
}
