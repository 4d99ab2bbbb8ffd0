/*
 * Snaps a card's rotation to targetAlpha immediately, with no tween.
 */
package app.jallalor.board

import cards.CardModel

suspend fun moveAlphaToCoroutine(card: CardModel, targetAlpha: Float) {
    val transition = card.transformation.rotation
    transition.snapTo(targetAlpha)
}
