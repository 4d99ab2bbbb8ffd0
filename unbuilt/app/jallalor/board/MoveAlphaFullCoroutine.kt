/*
 * Sets a card's scale to 1.0 at once, without animation.
 */
package app.jallalor.board

import cards.CardModel

suspend fun moveAlphaFullCoroutine(card: CardModel) {
    val transition = card.transformation.scale
    transition.snapTo(1.0f)
}
