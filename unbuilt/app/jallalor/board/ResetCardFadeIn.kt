/*
 * Resets the card's rotation to 0 at once, skipping any animation.
 */
package app.jallalor.board

import cards.CardModel

suspend fun ResetCardFadeIn(card: CardModel) {
    card.transformation.rotation.snapTo(0f)
}
