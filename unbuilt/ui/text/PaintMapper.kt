/*
 * Maps integer cap and join codes from the style types to Android Paint enums, and writes a float
 * alpha onto a paint.
 */
package ui.text

import android.graphics.Paint
import android.text.TextPaint
import s0.j3_2
import s0.k3_2
import kotlin.math.roundToInt

internal object PaintMapper {
    fun toStrokeCap(i: Int): Paint.Cap {
        return toCap(i)
    }

    fun toStrokeJoin(i: Int): Paint.Join {
        return toJoin(i)
    }

    fun applyAlpha(paint: TextPaint, alpha: Float) {
        if (alpha.isNaN()) {
            return
        }
        // The alpha is clamped to 0..1 and then scaled, so 0.5 gives 127.5, which rounds to 128. A
        // NaN alpha leaves the paint's alpha unchanged.
        paint.alpha = (alpha.coerceIn(0.0f, 1.0f) * 255).roundToInt()
    }

    private fun toCap(i: Int): Paint.Cap {
        // Codes with no match fall back to BUTT, just as toJoin falls back to MITER.
        return when {
            j3_2.g(i, j3_2.a()) -> Paint.Cap.BUTT
            j3_2.g(i, j3_2.b()) -> Paint.Cap.ROUND
            j3_2.g(i, j3_2.c()) -> Paint.Cap.SQUARE
            else -> Paint.Cap.BUTT
        }
    }

    private fun toJoin(i: Int): Paint.Join {
        return when {
            k3_2.g(i, k3_2.b()) -> Paint.Join.MITER
            k3_2.g(i, k3_2.c()) -> Paint.Join.ROUND
            k3_2.g(i, k3_2.a()) -> Paint.Join.BEVEL
            else -> Paint.Join.MITER
        }
    }
}
