package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import animation.CardAnimationState

/**
 * Tweens alpha, not fade, to 0; only the player's cards wait for delay.
 */
suspend fun computeHandFadeIn2(card: CardAnimationState, duration: Int, fromPlayer: Boolean, delay: Int) {
    card.animatables.alpha.animateTo(
        0f,
        tween(duration, delayMillis = if (fromPlayer) delay else 0 )
    )
}
