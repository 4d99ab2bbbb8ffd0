/*
 * Resets the card's scale to 1 at once, skipping any animation.
 */
package app.jallalor.board

import cards.CardModel

suspend fun ResetCardFadeInAlt(card: CardModel) {
    card.transformation.scale.snapTo(1f)
}
