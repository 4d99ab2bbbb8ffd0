/*
 * Produces Ints from a five-word xorshift register. Each output is the newest register word plus
 * an addend that grows by 362437 per step.
 */
package id

import java.io.Serializable

internal class XorShiftRandom internal constructor (x: Int, y: Int, z: Int, w: Int, v: Int, addend: Int) : Random(), Serializable {
    private var x: Int
    private var y: Int
    private var z: Int
    private var w: Int
    private var v: Int
    private var addend: Int

    init {
        this.x = x
        this.y = y
        this.z = z
        this.w = w
        this.v = v
        this.addend = addend

        // An all-zero register would stay zero forever under shifts and xors. The fields are
        // assigned before this check and the warm-up loop because nextInt reads them.
        require(x or y or z or w or v != 0) { "Initial state must have at least one non-zero element." }

        // discard the first values to mix the initial state
        for (i in 0..63)
            nextInt()
    }

    /**
     * x is seed1 and v is its complement, so x or v is always -1 and this constructor always
     * passes the non-zero check.
     */
    internal constructor (seed1: Int, seed2: Int) :
        this(seed1, seed2, 0, 0, seed1.inv(), (seed1 shl 10).let { it xor (seed2.ushr(4)) })

    override fun nextBits(bitCount: Int): Int = takeUpperBits(nextInt(), bitCount)

    override fun nextInt(): Int {
        var t = x

        t = t xor (t ushr 2)
        x = y; y = z; z = w
        val v0 = v
        w = v0

        t = (t xor (t shl 1) xor v0 xor (v0 shl 4))
        v = t

        addend += 362437

        return t + addend
    }

    private companion object
}
