/*
 * Adapts the java.util.Random supplied through impl to Random. nextInt(from, until) is inherited,
 * so its rejection logic draws its values from impl.
 */
package id

/**
 * Base of [Random] implementations backed by a [java.util.Random].
 */
internal abstract class PlatformRandom : Random() {
    abstract val impl: java.util.Random

    override fun nextBits(bitCount: Int): Int = takeUpperBits(impl.nextInt(), bitCount)
    override fun nextBoolean(): Boolean = impl.nextBoolean()
    override fun nextInt(): Int = impl.nextInt()
    override fun nextInt(until: Int): Int = impl.nextInt(until)
    override fun nextLong(): Long = impl.nextLong()
}
