/*
 * Fades a card's alpha to fully transparent over a given duration.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel

suspend fun MoveAlphaTween(
    it: CardModel,
    duration: Int

) {
    // tween takes its duration in milliseconds.
    it.transformation.alpha.animateTo(0f, tween(duration))
}
