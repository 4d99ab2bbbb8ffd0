/*
 * Tweens the card's scale up to 1 across durationMillis, returning once the animation ends.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel

suspend fun FadeInCardTimed(card: CardModel, durationMillis: Int) {
    card.transformation.scale.animateTo(1f, tween(durationMillis))
}
