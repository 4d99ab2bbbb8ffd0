/*
 * Animates a card's scale back to 1 over the given duration, starting immediately.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun moveAnimation5(
    cardState: CardModel,
    durationMs: Int,
) {
    cardState.transformation.scale.animateTo(1.0f, animationSpec = tween(durationMs, 0))
}
