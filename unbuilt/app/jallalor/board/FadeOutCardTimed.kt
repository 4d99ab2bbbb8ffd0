/*
 * Animates the card's rotation back to 0 over durationMillis, suspending until it ends.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel

suspend fun FadeOutCardTimed(card: CardModel, durationMillis: Int) {
    card.transformation.rotation.animateTo(0f, tween(durationMillis))
}
