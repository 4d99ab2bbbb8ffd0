package textshader

import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ShaderBrush

import z1.h_2

/**
 * Span that paints text with a brush shader; the shader is only applied after setSize has given it
 * a size.
 */
class ShaderBrushSpan(
	private val shaderBrush: ShaderBrush,
	private val alpha: Float,
) : CharacterStyle(), UpdateAppearance {

	private var size: Size? = null

	fun setSize(size: Size?) {
		this.size = size
	}

	/**
	 * With no size set, any shader already on the paint is left as it is.
	 */
	override fun updateDrawState(paint: TextPaint?) {
		if (paint != null) {
			// the shader can only be built once the text size is known
			size?.let {
				paint.shader = shaderBrush.createShader(it)
			}
			// applies the span's alpha to the paint
			h_2.c(paint, alpha)
		}
	}

}
