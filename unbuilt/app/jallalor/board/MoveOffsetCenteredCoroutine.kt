/*
 * Snaps a card's offset, unanimated, to x 0 and the y computed below.
 */
package app.jallalor.board

import androidx.compose.ui.geometry.Offset
import cards.CardModel
import metrics.CardMetrics

suspend fun moveOffsetCenteredCoroutine(card: CardModel, viewModel: GameBoardViewModel) {
    val transition = card.transformation.offset
    val x = 0.0f
    // For example, boardHeight 800 and card height 120 give y = 400 + 60 = 460.
    val y = (viewModel.boardHeight)/2 + (CardMetrics.cardSize.height)/2
    val offset = Offset(x, y)
    transition.snapTo(offset)
}
