package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import animation.CardAnimationState

/**
 * Tweens fade up to 1; the delay applies only when fromPlayer is true.
 */
suspend fun computeHandFadeOut(card: CardAnimationState, duration: Int, fromPlayer: Boolean, delay: Int) {
    card.animatables.fade.animateTo(
        1f,
        tween(durationMillis = duration, delayMillis = if (fromPlayer) delay else 0)
    )
}
