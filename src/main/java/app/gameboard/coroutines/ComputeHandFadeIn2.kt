package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

/**
 * Tweens alpha, not scale, to 0; only the player's cards wait for delay.
 */
suspend fun computeAnimation4(card: CardModel, duration: Int, fromPlayer: Boolean, delay: Int) {
    card.transformation.alpha.animateTo(
        0f,
        tween(duration, delayMillis = if (fromPlayer) delay else 0 )
    )
}
