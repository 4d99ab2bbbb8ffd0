package app.gameboard.coroutines

import cards.CardModel

/**
 * Snaps scale to 1 at once, rather than to the table's play scale.
 */
suspend fun moveCoroutine10(card: CardModel){
    card.transformation.scale.snapTo(
        1f
    )
}
