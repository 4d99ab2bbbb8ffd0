/*
 * Extends TextPaint so that text styling can be pushed onto one reusable paint. Each apply method
 * remembers the last value it set and skips the work when the same value comes in again. Color and
 * brush share one shader cache. A solid color clears the cached brush and size, while a shader
 * brush rebuilds its shader only when the shader, brush or size no longer match. Stroke, shadow
 * and decoration each keep their own last value and compare it with ==.
 */
package ui.text

import android.graphics.Paint
import android.text.TextPaint
import s0.c2_2
import s0.d3_2
import s0.e2_2
import s0.e3
import s0.i3_2
import s0.q0_2
import s0.r1_2
import u0.g_2
import u0.k_2
import graphics.j_2

internal class StyledTextPaint(
    flags: Int,
    density: Float
) : TextPaint(flags) {

    init {
        this.density = density
    }

    private var lastStyle: g_2? = null
    private var lastBrush: r1_2? = null
    private var lastShaderSize: r0.l_2? = null
    private var decoration: j_2 = j_2.c()
    private var shadow: e3 = e3.a()

    fun applyColor(color: Long) {
        // A color equal to c2_2.h() leaves the paint untouched, including any shader already set.
        if (color == c2_2.h()) {
            return
        }
        val argb = e2_2.k(color)
        if (this.color != argb) {
            this.color = argb
        }
        // Clearing the shader and the cached brush and size forces the next shader brush to build
        // a new shader.
        shader = null
        lastBrush = null
        lastShaderSize = null
    }

    fun applyBrush(brush: r1_2?, size: Long, alpha: Float) {
        if (brush == null) {
            shader = null
            lastBrush = null
            lastShaderSize = null
            return
        }

        if (brush is i3_2) {
            applyColor(z1.l_2.c(brush.b(), alpha))
            return
        }

        if (brush is d3_2) {
            val hasShader = shader != null
            val sameBrush = lastBrush == brush
            val sameSize = lastShaderSize?.let { r0.l_2.f(it.m(), size) } == true
            // A rebuild happens when any of the three checks fails. A size equal to r0.l_2.a()
            // keeps the old shader and cache as they are.
            if (!hasShader || !sameBrush || !sameSize) {
                if (size != r0.l_2.a()) {
                    lastBrush = brush
                    lastShaderSize = r0.l_2.c(size)
                    shader = brush.b(size)
                }
            }
            // Alpha is applied on every call, even when the shader is reused.
            PaintMapper.applyAlpha(this, alpha)
        }
    }

    fun applyStroke(drawStyle: g_2?) {
        val entry = drawStyle ?: return

        if (lastStyle == entry) {
            return
        }
        lastStyle = entry

        if (entry == k_2) {
            style = Paint.Style.FILL
        } else if (entry is u0.l_2) {
            style = Paint.Style.STROKE
            strokeWidth = entry.f()
            strokeMiter = entry.d()
            strokeJoin = PaintMapper.toStrokeJoin(entry.c())
            strokeCap = PaintMapper.toStrokeCap(entry.b())
            pathEffect = entry.e()?.let { q0_2.a(it) }
        }
    }

    fun applyShadow(newShadow: e3?) {
        val entry = newShadow ?: return
        if (shadow == entry) {
            return
        }
        shadow = entry
        // The e3.a() value removes the shadow layer instead of setting one.
        if (shadow == e3.a()) {
            clearShadowLayer()
        } else {
            setShadowLayer(
                x1.f_2.b(shadow.b()),
                r0.f_2.o(shadow.d()),
                r0.f_2.p(shadow.d()),
                e2_2.k(shadow.c())
            )
        }
    }

    fun applyTextDecoration(value: j_2?) {
        val entry = value ?: return
        if (decoration == entry) {
            return
        }
        decoration = entry
        isUnderlineText = decoration.d(j_2.d())
        isStrikeThruText = decoration.d(j_2.b())
    }
}
