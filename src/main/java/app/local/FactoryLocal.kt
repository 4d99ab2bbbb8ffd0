/*
 * Concrete local key that passes its default-value factory to the sealed base.
 */
package app.local

class FactoryLocal<T>(
    defaultFactory: () -> T
) : CompositionLocal<T>(
    defaultFactory = defaultFactory
)
