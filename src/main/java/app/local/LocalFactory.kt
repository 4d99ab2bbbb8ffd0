/*
 * Builds a factory-backed local key from the given default-value factory.
 */
package app.local

fun <T> compositionLocalOf(
    defaultFactory: () -> T
): FactoryLocal<T> {
    return FactoryLocal(
        defaultFactory = defaultFactory
    )
}
