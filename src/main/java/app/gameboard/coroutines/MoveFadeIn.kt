/*
 * Fades the card's alpha to fadeInItemAlpha over fadeInItemAlphaDelay milliseconds, with no start
 * delay, suspending until done.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun moveCoroutine27(
    state: CardModel,
    fadeInItemAlpha: Float,
    fadeInItemAlphaDelay: Int
) {
    state.transformation.alpha.animateTo(fadeInItemAlpha, tween(durationMillis = fadeInItemAlphaDelay))
}
