package app.gameboard.coroutines

import cards.CardAnimationState

internal suspend fun completeHandFadeIn(state: CardAnimationState) {
    // Hides the card instantly and cancels any alpha animation still running on it.
    state.animators.alpha.snapTo(0f)
}
