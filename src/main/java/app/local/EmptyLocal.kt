/*
 * Provider with no entries: contains is always false and get always throws.
 */
package app.local

object EmptyLocal : LocalProvider() {
    override fun contains(key: CompositionLocal<*>): Boolean = false

    override fun <T> get(key: CompositionLocal<T>): T? {
        throw IllegalStateException("")
    }
}
