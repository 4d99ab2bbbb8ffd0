package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardAnimationState

internal suspend fun moveFadeOutDelayed(
    state: CardAnimationState,
    fadeOutScaleDelay: Int
) {
    // Eases scale back to 1f and returns only after the tween finishes.
    state.animators.scale.animateTo(1f, tween(durationMillis = fadeOutScaleDelay))
}
