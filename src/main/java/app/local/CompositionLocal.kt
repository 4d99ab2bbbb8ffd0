/*
 * Base key type for locals, holding a factory that builds the default value.
 */
package app.local

sealed class CompositionLocal<T>(
    val defaultFactory: () -> T
)
