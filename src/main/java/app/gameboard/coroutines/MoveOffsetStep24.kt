package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import cards.CardModel

/**
 * Snaps instantly, without animating, to the offset resetCardHighlight uses for Player3.
 */
internal suspend fun GameBoardViewModel.moveCoroutine26(card: CardModel) {
    val current = card.transformation.offset
    current.snapTo(
        Offset(x = (handWidth / 2f) + (TableView.cardSize.width / 2f), y = 0f)
    )
}
