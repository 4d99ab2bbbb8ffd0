package app.gameboard.coroutines

import model.CardAnimationState

internal suspend fun GameBoardViewModel.moveAlphaStep29(card: CardAnimationState) {
    val current = card.animations.alpha
    // Same effect as computeHandAlphaReset: alpha jumps to 0.
    current.snapTo(0f)
}
