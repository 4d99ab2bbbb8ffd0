/*
 * Lets callers read a local's current value through an extension property.
 */
package app.local

interface LocalAccessor {
    val <T> CompositionLocal<T>.current: T
}
