/*
 * Wraps one TextBoundaryIterator over the whole text to find word boundaries on either side of an
 * offset. Each lookup falls back to the offset itself when no boundary is found.
 */
package text.boundary

import java.text.BreakIterator
import java.util.Locale

class WordBoundaryFinder(locale: Locale, text: CharSequence) {

    private val breaker = TextBoundaryIterator(text = text, start = 0, end = text.length, locale = locale)

    /**
     * Finds the first word boundary before the provided [offset].
     */
    fun precedingBoundary(offset: Int): Int {
        val preceding = breaker.previousBoundary(offset)
        // If the preceding boundary does not follow a separator, the previous word start is used;
        // otherwise separatorStart is used. A DONE result is replaced by offset.
        return (if (!breaker.isAfterSeparator(preceding)) breaker.previousWordStart(offset) else breaker.separatorStart(offset)).takeUnless { it == BreakIterator.DONE } ?: offset
    }

    /**
     * Finds the first word boundary on or after the given [offset].
     */
    fun followingBoundary(offset: Int): Int {
        val following = breaker.nextBoundary(offset)
        // This mirrors precedingBoundary: a boundary on a separator takes separatorEnd, otherwise
        // nextWordEnd, and DONE becomes offset.
        return (if (breaker.isOnSeparator(following)) breaker.separatorEnd(offset) else breaker.nextWordEnd(offset)).takeUnless { it == BreakIterator.DONE } ?: offset
    }
}
