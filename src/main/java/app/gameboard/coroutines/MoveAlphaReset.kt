package app.gameboard.coroutines

import cards.TableView
import cards.CardModel

/**
 * Snaps scale to the play scale at once, cancelling any running scale animation.
 */
suspend fun moveCoroutine30(card: CardModel){
    card.transformation.scale.snapTo(
        TableView.playScale
    )
}
