/*
 * Wraps a concrete Typeface in a TypefaceSpan so that styled text can carry it.
 */
package ui.text

import android.graphics.Typeface
import android.text.style.TypefaceSpan

internal object TypefaceSpanFactory {
    fun create(typeface: Typeface): TypefaceSpan {
        return TypefaceSpan(typeface)
    }
}
