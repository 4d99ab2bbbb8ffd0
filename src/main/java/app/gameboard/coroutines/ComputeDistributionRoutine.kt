/*
 * Snaps a card's offset, with no animation, to a spot just past the edge of the hand area on the
 * side matching its zone; only CurrentPlayer cards also have their zone changed, to Hand.
 */
package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import cards.CardModel
import cards.CardModel.CardZone

internal suspend fun GameBoardViewModel.resetCardHighlight(card: CardModel) {
    when (card.position) {
        CardZone.CurrentPlayer -> {
            val current = card.transformation.offset
            // E.g. handHeight 400 and card height 100 give y = 200 + 50 = 250, half a card below
            // the hand area.
            current.snapTo(Offset(x = 0f, y = (handHeight / 2f) + (TableView.cardSize.height / 2f)))
            card.position = CardZone.Hand
        }
        CardZone.Player1 -> {
            val current = card.transformation.offset
            current.snapTo(Offset(x = -((handWidth / 2f) + (TableView.cardSize.width / 2f)), y = 0f))
        }
        CardZone.Player2 -> {
            val current = card.transformation.offset
            current.snapTo(Offset(x = 0f, y = -((handHeight / 2f) + (TableView.cardSize.height / 2f))))
        }
        CardZone.Player3 -> {
            val current = card.transformation.offset
            current.snapTo(
                Offset(x = (handWidth / 2f) + (TableView.cardSize.width / 2f), y = 0f)
            )
        }
        // Waiting gets the same bottom offset as CurrentPlayer but keeps its zone.
        CardZone.Waiting ->{
           val current = card.transformation.offset
           current.snapTo(
               Offset(x = 0f, y = (handHeight / 2f) + (TableView.cardSize.height / 2f))
           )
       }
        else -> {}
    }
}
