/*
 * Turns an animation time in seconds into milliseconds, or 0 for instant animation, scaled by the
 * stored speed.
 */
package app.settings2

import jallalor.game.GameController

fun adjustDuration(time: Double): Long {
    val game = GameController.getInstance()
    if (game.deal.isInstantAnimation) {
        return 0
    }

    var duration: Double = time * 1000
    val animationSpeed = Preferences.instance.getAnimationSpeed()

    // For 1.0 s, speed 0 gives 1200 ms, 1 gives 1000 and 2 gives 850. Any other value leaves 1000.
    when (animationSpeed) {
        0 -> duration *= 1.20 // Slow
        1 -> {} // Normal
        2 -> duration *= 0.85 // Fast
    }

    return duration.toLong()
}
