/*
 * Bit helpers of the Random classes: the upper bits of an Int, the check of a range's bounds, and
 * the base-2 logarithm of a power of two.
 */
package id

/** The upper [bitCount] bits of [value] as a non-negative Int; 0 bits give 0. */
internal fun takeUpperBits(value: Int, bitCount: Int): Int =
    value.ushr(32 - bitCount) and (-bitCount).shr(31)

internal fun checkRangeBounds(from: Int, until: Int) =
    require(until > from) { "Random range is empty: [$from, $until)." }

/** log2 of [value], a power of two. */
internal fun fastLog2(value: Int): Int = 31 - Integer.numberOfLeadingZeros(value)
