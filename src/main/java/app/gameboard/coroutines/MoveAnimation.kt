/*
 * Instantly snaps a card's offset upward by half the hand width plus half a card height.
 */
package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView

internal suspend fun moveCoroutine18(cardState: CardModel, viewModel: GameBoardViewModel) {
    cardState.transformation.offset.snapTo(Offset(0.0f, -(viewModel.handHeight / 2 + TableView.cardSize.height / 2)))
}
