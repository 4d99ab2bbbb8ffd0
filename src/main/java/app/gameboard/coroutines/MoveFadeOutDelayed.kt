/*
 * Tweens the card's scale back to 1 over fadeOutScaleDelay milliseconds, starting at once.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun animateToPlayer3(
    state: CardModel,
    fadeOutScaleDelay: Int
) {
    state.transformation.scale.animateTo(1f, tween(durationMillis = fadeOutScaleDelay))
}
