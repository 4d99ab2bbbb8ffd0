package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

/**
 * Tweens scale up to 1; the delay applies only when fromPlayer is true.
 */
suspend fun computeAnimation5(card: CardModel, duration: Int, fromPlayer: Boolean, delay: Int) {
    card.transformation.scale.animateTo(
        1f,
        tween(durationMillis = duration, delayMillis = if (fromPlayer) delay else 0)
    )
}
