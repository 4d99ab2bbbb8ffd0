/*
 * Turns an animation length in seconds into milliseconds, scaled by the saved animation speed, and
 * returns zero while the game's deal is replaying a resume.
 */
package app.settings

import app.multiplayer.Game

object AnimationTiming {
    fun scaleDuration(seconds: Double): Long {
        val game = Game.instance
        if (game.deal.resuming) {
            return 0L
        }
        val speed = GameSettings.instance.animationSpeed
        // Speed 2 shortens animations, speed 0 lengthens them
        val scale = when (speed) {
            2 -> 0.85
            0 -> 1.2
            else -> 1.0
        }
        // For example, 0.5 seconds at speed 2 gives 0.5 × 1000 × 0.85 = 425 ms.
        return (seconds * 1000.0 * scale).toLong()
    }
}
