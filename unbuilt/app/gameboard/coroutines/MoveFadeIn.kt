package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardAnimationState

internal suspend fun moveFadeIn(
    state: CardAnimationState,
    fadeInItemAlpha: Float,
    fadeInItemAlphaDelay: Int
) {
    // Suspends for the whole duration. A later alpha snap or animation cancels it.
    state.animators.alpha.animateTo(fadeInItemAlpha, tween(durationMillis = fadeInItemAlphaDelay))
}
