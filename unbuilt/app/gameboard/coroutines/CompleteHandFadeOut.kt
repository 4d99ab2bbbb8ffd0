package app.gameboard.coroutines

import cards.CardAnimationState

internal suspend fun completeHandFadeOut(state: CardAnimationState) {
    // Restores full scale at once, cutting short any running scale animation.
    state.animators.scale.snapTo(1f)
}
