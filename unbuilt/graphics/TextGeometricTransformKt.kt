package graphics

/**
 * Both fields interpolate independently using the same fraction.
 */
fun lerp(
    start: TextGeometricTransform,
    stop: TextGeometricTransform,
    fraction: Float
): TextGeometricTransform {
    return TextGeometricTransform(
        scaleX = d2.a_2.a(start.scaleX, stop.scaleX, fraction),
        skewX = d2.a_2.a(start.skewX, stop.skewX, fraction)
    )
}
