/*
 * Animates the card's scale to 1 over durationMillis milliseconds, suspending until finished.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel

suspend fun FadeInCardDelayed(card: CardModel, durationMillis: Int) {
    card.transformation.scale.animateTo(1f, tween(durationMillis))
}
