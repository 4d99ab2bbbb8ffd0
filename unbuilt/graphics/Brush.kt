/*
 * Sealed brush model with an Unspecified case plus color and shader brushes. These are built
 * either from a color or from an r1_2 with an alpha, and merging and fallback are delegated to
 * top-level functions.
 */
package graphics

import s0.c2_2
import s0.d3_2
import s0.i3_2
import s0.r1_2

sealed interface Brush {

    fun merge(other: Brush): Brush = mergeBrushes(this, other)

    fun takeOrElse(block: () -> Brush): Brush = takeOrElseBrush(this, block)

    val shader: r1_2?
    val alpha: Float
    val color: Long

    object Unspecified : Brush {
        override val alpha: Float
            get() = Float.NaN
        override val shader: r1_2?
            get() = null
        override val color: Long
            get() = c2_2.b.h()
    }

    companion object {
        /**
         * The value Unspecified reports as its color maps back to Unspecified, so a ColorBrush
         * never holds it.
         */
        fun fromColor(color: Long): Brush = if (color != c2_2.b.h()) {
            ColorBrush(color)
        } else Unspecified

        /**
         * A null input gives Unspecified; an i3_2 has the alpha folded into its color, while a
         * d3_2 keeps the alpha in a ShaderBrush.
         */
        fun fromBrush(brush: r1_2?, alpha: Float): Brush = when (brush) {
            null -> Unspecified
            is i3_2 -> {
                fromColor(withAlpha(brush.b(), alpha))
            }

            is d3_2 -> {
                ShaderBrush(brush, alpha)
            }
        }

    }
}
