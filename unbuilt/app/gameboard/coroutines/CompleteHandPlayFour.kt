package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardAnimationState

internal suspend fun completeHandPlayFour(
    state: CardAnimationState,
    fadeOutItemAlphaDelay: Int,
    fadeOutItemAlpha: Int
) {
    // fadeOutItemAlpha is used as the delay in ms before the fade to 0f starts.
    state.animators.alpha.animateTo(
        0f,
        tween(
            durationMillis = fadeOutItemAlphaDelay,
            delayMillis = fadeOutItemAlpha
        )
    )
}
