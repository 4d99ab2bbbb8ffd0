/*
 * Fades a card's alpha to 0 over distributeDuration milliseconds, suspending until the tween ends.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel

internal suspend fun GameBoardViewModel.moveCoroutine1(card: CardModel, distributeDuration: Int ) {
    val current = card.transformation.alpha
    current.animateTo(0f, tween(distributeDuration))
}
