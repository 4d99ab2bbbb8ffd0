package app.gameboard.coroutines

import model.CardAnimationState

internal suspend fun GameBoardViewModel.moveAlphaStep28(card: CardAnimationState ) {
    // Sets scale, not alpha, to 1 without animating.
    val current = card.animations.scale
    current.snapTo(1f)
}
