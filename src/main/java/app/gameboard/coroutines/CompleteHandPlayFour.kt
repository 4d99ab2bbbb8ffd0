/*
 * Fades the card's alpha to 0 and suspends until it ends: fadeOutItemAlpha is the start delay,
 * fadeOutItemAlphaDelay the length.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun layoutAnimation2(
    state: CardModel,
    fadeOutItemAlphaDelay: Int,
    fadeOutItemAlpha: Int
) {
    state.transformation.alpha.animateTo(
        0f,
        tween(
            durationMillis = fadeOutItemAlphaDelay,
            delayMillis = fadeOutItemAlpha
        )
    )
}
