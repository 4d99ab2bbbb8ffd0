/*
 * Generates random numbers where subclasses supply only raw bits and full Ints, and booleans,
 * bounded Ints and Longs are built from those. The Default companion forwards every call to a
 * single generator that it gets from the current platform when the companion is initialised.
 */
package id

import platform.PlatformImplementations
import java.io.Serializable

/**
 * Base class of random number generators.
 */
public abstract class Random {
    /**
     * Generates the next [bitCount] number of random bits.
     */
    public abstract fun nextBits(bitCount: Int): Int

    /**
     * Returns a random boolean value.
     */
    public open fun nextBoolean(): Boolean = nextBits(1) != 0

    /**
     * Returns a random Int number from the range [0, [until]).
     */
    public open fun nextInt(until: Int): Int = nextInt(0, until)

    /**
     * Returns a random Int number from the range [[from], [until]).
     */
    public open fun nextInt(from: Int, until: Int): Int {
        checkRangeBounds(from, until)

        // A range wider than Int.MAX_VALUE overflows n to a negative value. For example, from =
        // -2,000,000,000 and until = 2,000,000,000 gives a negative n, so values are drawn until
        // one falls inside the range. A span of exactly 2^31 gives Int.MIN_VALUE and goes to the
        // power-of-two path.
        val n = until - from

        // range wider than an Int can hold: draw until a value falls inside it
        if (n <= 0 && n != Int.MIN_VALUE) {
            while (true) {
                val rnd = nextInt()
                if (from <= rnd && rnd < until) return rnd
            }
        }

        val isPowerOf2 = n.and(-n) == n

        if (isPowerOf2) {
            return nextBits(fastLog2(n)) + from
        }

        // rejection sampling to avoid modulo bias
        while (true) {
            // The shift clears the sign bit, so rnd is in [0, 2^31). The sum below overflows only
            // for rnd in the last, incomplete block of n values. For n = 3 those values are
            // 2147483646 and 2147483647, and rejecting them keeps every residue equally likely.
            val rnd = nextInt().ushr(1)
            val rangeMod = rnd % n
            if (rnd - rangeMod + (n - 1) >= 0)
                return from + rangeMod
        }
    }

    /**
     * Returns a random Long number.
     */
    public open fun nextLong(): Long = (nextInt().toLong() shl 32) + nextInt()

    /**
     * Returns a random Int number.
     */
    public abstract fun nextInt(): Int

    public companion object Default : Random(), Serializable {
        private val defaultImpl = PlatformImplementations.current.defaultRandom()
        override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)
        override fun nextBoolean(): Boolean = defaultImpl.nextBoolean()
        override fun nextInt(): Int = defaultImpl.nextInt()
        override fun nextInt(until: Int): Int = defaultImpl.nextInt(until)
        override fun nextInt(from: Int, until: Int): Int = defaultImpl.nextInt(from, until)
        override fun nextLong(): Long = defaultImpl.nextLong()
    }
}
