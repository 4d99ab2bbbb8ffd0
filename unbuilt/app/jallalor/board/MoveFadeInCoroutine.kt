/*
 * Tweens a card's scale to the enlarged scale over durationMs, starting immediately and suspending
 * until done.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel
import metrics.CardMetrics

suspend fun moveFadeInCoroutine(card: CardModel, durationMs: Int) {
    val transition = card.transformation.scale
    transition.animateTo(CardMetrics.enlargedScale, animationSpec = tween(durationMillis = durationMs, delayMillis = 0))
}
