package graphics

// A shader brush wins over a plain one; between two shader brushes the alpha of other
// falls back to the current one, otherwise other is used unless it is unspecified.
fun mergeBrushes(brush: Brush, other: Brush): Brush {
    var result: Brush = brush
    if (other is ShaderBrush && brush is ShaderBrush) {
        result = ShaderBrush(other.value, alphaOrElse(other.alpha) {
            brush.alpha
        })
    } else if (other is ShaderBrush && brush !is ShaderBrush) {
        result = other
    } else if (other is ShaderBrush || brush !is ShaderBrush) {
        result = other.takeOrElse { brush }
    }
    return result
}

/**
 * Only Unspecified falls through to block.
 */
fun takeOrElseBrush(
    brush: Brush,
    block: () -> Brush
): Brush = brush.takeIf { it != Brush.Unspecified } ?: block()
