package app.gameboard.coroutines

import animation.CardAnimationState

/**
 * Snaps alpha, not fade, to 0 at once; the two channels are set separately.
 */
suspend fun moveAlphaZero(card: CardAnimationState){
    card.animatables.alpha.snapTo(
        0f
    )
}
