package app.gameboard.coroutines

import model.CardAnimationState

internal suspend fun GameBoardViewModel.computeHandAlphaReset(card: CardAnimationState) {
    val current = card.animations.alpha
    // Alpha jumps to 0 at once, stopping any running alpha animation.
    current.snapTo(0f)
}
