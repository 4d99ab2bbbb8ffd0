/*
 * Holds the indents for a paragraph's first line and for its remaining lines as Long values.
 * Comparing, hashing and printing go through s_2 helpers rather than raw Long operations.
 */
package graphics

import c2.s_2
import c2.t_2

class TextIndent(
    val firstLine: Long = t_2.e(0),
    val restLine: Long = t_2.e(0)
) {
    companion object {
        /**
         * Both indents come from the default t_2.e(0).
         */
        val zero = TextIndent()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TextIndent) return false

        // Compared with s_2.e, not ==, and hashCode uses s_2.i, so equal indents hash alike.
        if (!s_2.e(firstLine, other.firstLine)) return false
        if (!s_2.e(restLine, other.restLine)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = s_2.i(firstLine)
        result = 31 * result + s_2.i(restLine)
        return result
    }

    override fun toString(): String {
        return "TextIndent(firstLine=${s_2.j(firstLine)}, " +
                "restLine=${s_2.j(restLine)})"
    }
}
