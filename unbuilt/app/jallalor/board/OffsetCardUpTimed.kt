package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import cards.CardModel

/**
 * Resets x to 0. For example, board height 800 and card height 90 end at (0, -445).
 */
suspend fun OffsetCardUpTimed(card: CardModel, viewModel: GameBoardViewModel, durationMillis: Int) {
    // Shift up by half the board height plus half a card height.
    card.transformation.offset.animateTo(Offset(0f, -(viewModel.getBoardHeight() / 2 + GameBoardViewModelInterface.cardSize.height / 2)), tween(durationMillis))
}
