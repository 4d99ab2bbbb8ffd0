/*
 * Tweens a card's offset to (x, y), lifting playable cards by the raise offset, and suspends until
 * the slide ends.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel
import metrics.CardMetrics

suspend fun computeHandSlideFadeCoroutine(
    card: CardModel, x: Float, y: Float,
    durationMs: Int, activateTimer: Boolean, initialDelay: Int
) {
    val transition = card.transformation.offset
    // playable cards sit raised above the hand line
    val offsetY =
        if (card.canPlay)
            y - CardMetrics.raiseOffset
        else
            y
    val offset = Offset(x, offsetY)
    transition.animateTo(
        offset,
        animationSpec = tween(durationMillis = durationMs, delayMillis = if(activateTimer) initialDelay else 0)
    )
}
