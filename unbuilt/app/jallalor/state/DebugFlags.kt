/*
 * Exposes a read-only switch whose value is fixed to false.
 */
package app.jallalor.state

object DebugFlags {
    private val enabled = false

    val isEnabled: Boolean
        get() = enabled
}
