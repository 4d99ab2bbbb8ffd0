/*
 * Shrinks or grows the card's scale back to 1 with a tween: fadeOutScale is the start delay and
 * fadeOutScaleDelay the length.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun layoutMoveAlphaResetLate(
    state: CardModel,
    fadeOutScaleDelay: Int,
    fadeOutScale: Int
) {
    state.transformation.scale.animateTo(
        1f,
        tween(
            durationMillis = fadeOutScaleDelay,
            delayMillis = fadeOutScale
        )
    )
}
