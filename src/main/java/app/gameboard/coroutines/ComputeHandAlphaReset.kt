/*
 * Makes a card fully transparent at once, without animating its alpha.
 */
package app.gameboard.coroutines

import cards.CardModel

internal suspend fun GameBoardViewModel.computeAnimation1(card: CardModel) {
    val current = card.transformation.alpha
    current.snapTo(0f)
}
