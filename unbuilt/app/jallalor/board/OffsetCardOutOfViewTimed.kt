package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import cards.CardModel

/**
 * Animated and resets y to 0. For example, hand length 400 and card width 60 end at (-230, 0).
 */
suspend fun OffsetCardOutOfViewTimed(card: CardModel, viewModel: GameBoardViewModel, durationMillis: Int) {
    // Shift left by half the hand length plus half a card width.
    card.transformation.offset.animateTo(Offset(-(viewModel.getHandLength() / 2 + GameBoardViewModelInterface.cardSize.width / 2), 0f), tween(durationMillis))
}
