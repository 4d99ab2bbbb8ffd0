/*
 * Single-entry provider that matches one provided value's key by reference identity.
 */
package app.local

class ProvidedElement(
    var element: ProvidedValue<*>
) : LocalProvider() {
    override fun contains(key: CompositionLocal<*>): Boolean {
        return key === element.key
    }

    override fun <T> get(key: CompositionLocal<T>): T? {
        // A non-matching key throws IllegalStateException here.
        check(key === element.key)
        return element.value as T?
    }
}
