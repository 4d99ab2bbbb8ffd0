/*
 * Shared constants: the default AFK countdown in milliseconds and a debug-print switch.
 */
package app.multiplayer

object GameConfig {
    const val defaultAfkTimeout: Double = 20000.0

    const val debugEnabled: Boolean = false
}
