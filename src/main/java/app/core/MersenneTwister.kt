/*
 * 64-bit Mersenne Twister (MT19937-64, Matsumoto and Nishimura), seeded with a 64-bit value as
 * init_genrand64 does. Every client of an online game seeds it with the shared seed, so the same
 * seed gives the same sequence, hence the same deal, on every device.
 */
package app.core

class MersenneTwister(seed: ULong) {

    private val mt = ULongArray(NN)
    private var mti = NN + 1

    init {
        mt[0] = seed
        for (i in 1 until NN) {
            mt[i] = 6364136223846793005UL * (mt[i - 1] xor (mt[i - 1] shr 62)) + i.toULong()
        }
        mti = NN
    }

    /**
     * Next raw 64-bit value (genrand64_int64).
     */
    fun nextULong(): ULong {
        if (mti >= NN) {
            var i = 0
            while (i < NN - MM) {
                val x = (mt[i] and UM) or (mt[i + 1] and LM)
                mt[i] = mt[i + MM] xor (x shr 1) xor (if (x and 1UL == 0UL) 0UL else MATRIX_A)
                i++
            }
            while (i < NN - 1) {
                val x = (mt[i] and UM) or (mt[i + 1] and LM)
                mt[i] = mt[i + (MM - NN)] xor (x shr 1) xor (if (x and 1UL == 0UL) 0UL else MATRIX_A)
                i++
            }
            val x = (mt[NN - 1] and UM) or (mt[0] and LM)
            mt[NN - 1] = mt[MM - 1] xor (x shr 1) xor (if (x and 1UL == 0UL) 0UL else MATRIX_A)
            mti = 0
        }
        var x = mt[mti++]
        x = x xor ((x shr 29) and 0x5555555555555555UL)
        x = x xor ((x shl 17) and 0x71D67FFFEDA60000UL)
        x = x xor ((x shl 37) and 0xFFF7EEE000000000UL)
        x = x xor (x shr 43)
        return x
    }

    /**
     * A value in 0 until bound (bound > 0), taken from the next 64-bit output.
     */
    fun nextInt(bound: Int): Int {
        require(bound > 0) { "bound must be positive" }
        return (nextULong() % bound.toULong()).toInt()
    }

    private companion object {
        const val NN = 312
        const val MM = 156
        const val MATRIX_A = 0xB5026F5AA96619E9UL
        const val UM = 0xFFFFFFFF80000000UL
        const val LM = 0x7FFFFFFFUL
    }
}
