package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import model.CardAnimationState
import model.CardAnimationState.CardPlace

/**
 * Each seat starts half an extent plus half a card from centre; e.g. extent 800, height 100 gives
 * 450.
 */
internal suspend fun GameBoardViewModel.computeDistribution(card: CardAnimationState) {
    when (card.place) {
        CardPlace.CurrentPlayer -> {
            val current = card.animations.offset
            current.snapTo(Offset(x = 0f, y = (verticalExtent() / 2f) + (TableView.cardSize.height / 2f)))
            // Only CurrentPlayer cards are relabelled, to Hand; opponents keep their place.
            card.place = CardPlace.Hand
        }
        CardPlace.Player1 -> {
            val current = card.animations.offset
            current.snapTo(Offset(x = -((horizontalExtent() / 2f) + (TableView.cardSize.width / 2f)), y = 0f))
        }
        CardPlace.Player2 -> {
            val current = card.animations.offset
            current.snapTo(Offset(x = 0f, y = -((verticalExtent() / 2f) + (TableView.cardSize.height / 2f))))
        }
        CardPlace.Player3 -> {
            val current = card.animations.offset
            current.snapTo(
                Offset(x = (horizontalExtent() / 2f) + (TableView.cardSize.width / 2f), y = 0f)
            )
        }
        // Same offset as CurrentPlayer, but the place stays Waiting.
        CardPlace.Waiting ->{
           val current = card.animations.offset
           current.snapTo(
               Offset(x = 0f, y = (verticalExtent() / 2f) + (TableView.cardSize.height / 2f))
           )
       }
        else -> {}
    }
}
