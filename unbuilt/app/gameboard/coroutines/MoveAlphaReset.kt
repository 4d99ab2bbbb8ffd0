package app.gameboard.coroutines

import cards.TableView
import animation.CardAnimationState

/**
 * Snaps fade to the base alpha at once, cancelling any running fade animation.
 */
suspend fun moveAlphaReset(card: CardAnimationState){
    card.animatables.fade.snapTo(
        TableView.metrics.baseAlpha
    )
}
