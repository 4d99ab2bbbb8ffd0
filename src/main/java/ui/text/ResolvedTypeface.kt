/*
 * Holds a g2_2 result and takes a snapshot of its value at construction. It exposes the snapshot
 * as a Typeface and reports whether the result now holds a different object.
 */
package ui.text

import android.graphics.Typeface
import androidx.compose.runtime.State

private class ResolvedTypeface internal constructor(private val result: State<Any>) {
    private val value = result.value

    val typeface: Typeface
        get() = value as Typeface

    // Identity check: a newly resolved result replaces the initial instance
    val isChanged: Boolean
        get() = result.value !== value
}
