package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import cards.CardModel

/**
 * Jumps without animation to x 0, half the hand width plus half a card height down.
 */
suspend fun moveCoroutine6(card: CardModel, viewModel: GameBoardViewModel){
    card.transformation.offset.snapTo(
        Offset(0f, viewModel.handHeight / 2 + TableView.cardSize.height / 2)
    )
}
