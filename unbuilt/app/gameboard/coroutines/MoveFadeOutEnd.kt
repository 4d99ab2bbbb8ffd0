package app.gameboard.coroutines

import cards.CardAnimationState

internal suspend fun moveFadeOutEnd(state: CardAnimationState) {
    // Snaps scale to 1f, cancelling any scale animation still in progress.
    state.animators.scale.snapTo(1f)
}
