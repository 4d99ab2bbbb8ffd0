/*
 * Sets a card's scale straight to 1, the instant form of moveCoroutine2.
 */
package app.gameboard.coroutines

import cards.CardModel

internal suspend fun GameBoardViewModel.moveCoroutine4(card: CardModel ) {
    val current = card.transformation.scale
    current.snapTo(1f)
}
