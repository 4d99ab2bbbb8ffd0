package app.gameboard.coroutines

import animation.CardAnimationState

/**
 * Snaps fade to 1 at once, rather than to the table's base alpha.
 */
suspend fun moveAlphaFull(card: CardAnimationState){
    card.animatables.fade.snapTo(
        1f
    )
}
