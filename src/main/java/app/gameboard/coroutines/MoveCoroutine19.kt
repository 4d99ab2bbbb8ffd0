/*
 * Fades the card to fully transparent over delay milliseconds; move uses it when animating cards
 * to Player3.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun moveCoroutine19(card: CardModel, delay: Int) {
    card.transformation.alpha.animateTo(0f, animationSpec = tween(durationMillis = delay))
}
