/*
 * Global switch that makes startGame set every offline seat, seat 0 included, to AI.
 */
package app.jallalor.ai

object DebugConfig {
	val enabled: Boolean = false
}
