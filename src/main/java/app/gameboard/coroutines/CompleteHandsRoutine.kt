package app.gameboard.coroutines

import app.multiplayer.Game
import kotlinx.coroutines.delay
import cards.CardModel
import cards.CardModel.CardZone

internal suspend fun GameBoardViewModel.dealHandsRoutine(newHands: ArrayList<ArrayList<CardModel>>) {
    val cardsToMove = mutableListOf<CardModel>()
    newHands.forEachIndexed { index, hand ->
        hand.forEach { newCard ->
            /// Retrieve the card
            val card = findCardView(newCard.card)
            card.position = newCard.position
            // Only the first hand's cards are animated by move; the others just take their
            // new place.
            if (index == 0) {
                cardsToMove += card
            }
        }
    }
    if (!Game.instance.deal.resuming) {
        computeHand(false)
        delay(500)
    }
    // Every card not Waiting is shown, including the ones just placed.
    cards.forEach { card ->
        if (card.position != CardZone.Waiting) {
            card.isVisible = true
        }
    }
    // While resuming there is no table layout, moving, delay or arrangeHand before the hand is
    // collected.
    if (Game.instance.deal.resuming) {
        collectHandCards()
    } else {
        move(cardsToMove, CardZone.Hand)
        delay(1500)
        arrangeHand(big = false)
        delay(300)
        collectHandCards()
    }
    return
}
