/*
 * Reverses a mutable list in place through java.util.Collections.reverse.
 */
package collections

import java.util.Collections

fun <T> MutableList<T>.reverse() = Collections.reverse(this)
