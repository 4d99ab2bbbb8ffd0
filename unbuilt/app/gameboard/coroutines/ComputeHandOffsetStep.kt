package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import model.CardAnimationState

/**
 * Jumps without animating; e.g. y 200 with selectionOffset 20 gives 180 when flipped.
 */
internal suspend fun GameBoardViewModel.computeHandOffsetStep(card: CardAnimationState, x: Float, y: Float) {
    val current = card.animations.offset
    // Flipped cards are drawn raised by the selection offset
    current.snapTo(Offset(x = x, y = y + if (card.isFlipped) -TableView.selectionOffset else 0f))
}
