/*
 * Animates a card's offset over distributeDuration milliseconds to the bottom spot that
 * resetCardHighlight snaps CurrentPlayer and Waiting cards to.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.TableView
import cards.CardModel

internal suspend fun GameBoardViewModel.moveCoroutine3(card: CardModel, distributeDuration: Int ) {
    val current = card.transformation.offset
    current.animateTo(Offset(x = 0f, y = handHeight / 2f + (TableView.cardSize.height / 2f)), tween(distributeDuration))
}
