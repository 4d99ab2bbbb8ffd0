/*
 * Snaps a card's offset to (x, y) at once with no tween, lifting playable cards.
 */
package app.jallalor.board

import androidx.compose.ui.geometry.Offset
import cards.CardModel
import metrics.CardMetrics

suspend fun computeHandSlideCoroutine(card: CardModel, x: Float, y: Float) {
    val transition = card.transformation.offset
    // playable cards sit raised above the hand line
    val offsetY =
        if (card.canPlay)
            y - CardMetrics.raiseOffset
        else
            y
    val offset = Offset(x, offsetY)
    // snapTo stops any running offset animation before jumping.
    transition.snapTo(offset)
}
