/*
 * Suspends while a card's scale tweens to 1.0 over durationMs, delayed by initialDelay only when
 * activateTimer is true.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel

suspend fun computeHandFadeInCoroutine(card: CardModel, durationMs: Int, activateTimer: Boolean, initialDelay: Int) {
    val transition = card.transformation.scale
    transition.animateTo(
        1.0f,
        animationSpec = tween(durationMillis = durationMs, delayMillis = if(activateTimer) initialDelay else 0)
    )

}
