package app.gameboard.coroutines

import model.CardAnimationState

internal suspend fun GameBoardViewModel.computeHandFadeIn(card: CardAnimationState ) {
    // Only scale is restored here; alpha stays whatever it was.
    val current = card.animations.scale
    current.snapTo(1f)
}
