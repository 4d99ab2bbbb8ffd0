/*
 * Each thread that reads impl lazily gets its own java.util.Random, so threads never share one
 * instance.
 */
package id

internal class DefaultPlatformRandom : PlatformRandom() {
    // one java.util.Random per thread
    private val implStorage = object : ThreadLocal<java.util.Random>() {
        override fun initialValue(): java.util.Random = java.util.Random()
    }

    override val impl: java.util.Random get() = implStorage.get()
}
