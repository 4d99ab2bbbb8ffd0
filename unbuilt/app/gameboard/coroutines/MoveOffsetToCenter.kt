package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import animation.CardAnimationState

/**
 * Jumps without animation to x 0, half the card spacing plus half a card height down.
 */
suspend fun moveOffsetToCenter(card: CardAnimationState, viewModel: GameBoardViewModel){
    card.animatables.offset.snapTo(
        Offset(0f, (viewModel.cardSpacing()) / 2 + TableView.metrics.cardDp.height / 2)
    )
}
