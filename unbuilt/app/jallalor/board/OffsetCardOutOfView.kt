package app.jallalor.board

import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import cards.CardModel

/**
 * Jumps at once. For example, hand length 400 and card width 60 give x = -(200 + 30) = -230.
 */
suspend fun OffsetCardOutOfView(card: CardModel, viewModel: GameBoardViewModel) {
    // Shift left by half the hand length plus half a card width.
    card.transformation.offset.snapTo(Offset(-(viewModel.getHandLength() / 2 + GameBoardViewModelInterface.cardSize.width / 2), 0f))
}
