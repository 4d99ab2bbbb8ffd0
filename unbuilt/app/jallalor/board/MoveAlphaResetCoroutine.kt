/*
 * Snaps a card's scale to the CardMetrics enlarged scale, unanimated.
 */
package app.jallalor.board

import cards.CardModel
import metrics.CardMetrics

suspend fun moveAlphaResetCoroutine(card: CardModel) {
    val transition = card.transformation.scale
    transition.snapTo(CardMetrics.enlargedScale)
}
