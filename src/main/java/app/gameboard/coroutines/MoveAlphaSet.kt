/*
 * Sets a card's alpha to the given value at once, without tweening.
 */
package app.gameboard.coroutines

import cards.CardModel

suspend fun moveCoroutine31(card: CardModel, alpha: Float){
    card.transformation.alpha.snapTo(
        alpha
    )
}
