/*
 * Animates a card's scale to 1 over distributeDuration milliseconds, suspending until the tween
 * ends.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun GameBoardViewModel.moveCoroutine2(card: CardModel, distributeDuration: Int ) {
    val current = card.transformation.scale
    current.animateTo(1f, tween(distributeDuration))
}
