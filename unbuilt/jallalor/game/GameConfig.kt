/*
 * Holds the shared debug switch and default AFK timeout, in milliseconds.
 */
package jallalor.game

object GameConfig {
    const val DEBUG = false
    const val AFK_TIMEOUT = 20000.0
}
