/*
 * Sealed lookup from local keys to values; both shown implementations throw from get whenever
 * contains is false.
 */
package app.local

sealed class LocalProvider {
    abstract fun contains(key: CompositionLocal<*>): Boolean

    abstract operator fun <T> get(key: CompositionLocal<T>): T?
}
