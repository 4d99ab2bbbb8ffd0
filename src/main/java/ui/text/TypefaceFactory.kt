/*
 * Declares an s0_2 that builds an Android Typeface from a c0_2 weight, a style code and a
 * synthesis code.
 */
package ui.text

import android.graphics.Typeface
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.Typeface as ComposeTypeface

internal interface TypefaceFactory : ComposeTypeface {
    fun resolve(fontWeight: FontWeight, fontStyle: Int, synthesis: Int): Typeface
}
