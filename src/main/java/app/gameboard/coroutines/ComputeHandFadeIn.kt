/*
 * Sets a card's scale to 1 at once, without animating.
 */
package app.gameboard.coroutines

import cards.CardModel

internal suspend fun GameBoardViewModel.computeAnimation2(card: CardModel ) {
    val current = card.transformation.scale
    current.snapTo(1f)
}
