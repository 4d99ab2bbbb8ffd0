package app.gameboard.coroutines

import cards.CardModel

/**
 * Snaps alpha, not scale, to 0 at once; the two channels are set separately.
 */
suspend fun moveCoroutine11(card: CardModel){
    card.transformation.alpha.snapTo(
        0f
    )
}
