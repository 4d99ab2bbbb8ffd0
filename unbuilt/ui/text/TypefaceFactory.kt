/*
 * Declares an s0_2 that builds an Android Typeface from a c0_2 weight, a style code and a
 * synthesis code.
 */
package ui.text

import android.graphics.Typeface
import t1.c0_2
import t1.s0_2

internal interface TypefaceFactory : s0_2 {
    fun resolve(fontWeight: c0_2, fontStyle: Int, synthesis: Int): Typeface
}
