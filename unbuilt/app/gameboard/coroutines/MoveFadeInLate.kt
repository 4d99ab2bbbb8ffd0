package app.gameboard.coroutines

import cards.CardAnimationState

internal suspend fun moveFadeInLate(state: CardAnimationState) {
    // Makes the card invisible immediately and cancels any running alpha animation.
    state.animators.alpha.snapTo(0f)
}
