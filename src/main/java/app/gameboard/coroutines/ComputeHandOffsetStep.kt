package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import cards.CardModel

/**
 * Jumps without animating; e.g. y 200 with stackOffset 20 gives 180 when playable.
 */
internal suspend fun GameBoardViewModel.computeAnimation3(card: CardModel, x: Float, y: Float) {
    val current = card.transformation.offset
    // Playable cards are drawn raised by the stack offset
    current.snapTo(Offset(x = x, y = y + if (card.canPlay) -TableView.stackOffset else 0f))
}
