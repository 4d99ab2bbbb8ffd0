package app.gameboard.coroutines

import animation.CardAnimationState

/**
 * Sets alpha at once with no tween, cancelling any running alpha animation.
 */
suspend fun moveAlphaSet(card: CardAnimationState, alpha: Float){
    card.animatables.alpha.snapTo(
        alpha
    )
}
