package app.gameboard.coroutines

import app.multiplayer.Game
import kotlinx.coroutines.delay
import model.CardAnimationState
import model.CardAnimationState.CardPlace

internal suspend fun GameBoardViewModel.completeHands(newHands: ArrayList<ArrayList<CardAnimationState>>) {
    val cardsToMove = mutableListOf<CardAnimationState>()
    newHands.forEachIndexed { index, hand ->
        hand.forEach { newCard ->
            /// Retrieve the card
            val card = cardStateFor(newCard.card)
            card.place = newCard.place
            // Only the first hand's cards are animated by moveCards; the others just take their
            // new place.
            if (index == 0) {
                cardsToMove += card
            }
        }
    }
    if (!Game.instance.settings.skipAnimations) {
        clearTable()
        delay(500)
    }
    // Every card not Waiting is dimmed, including the ones just placed.
    allCards().forEach { card ->
        if (card.place != CardPlace.Waiting) {
            card.dimmed = true
        }
    }
    // With animations skipped there is no table clearing, moving, delay or resetHand before
    // resuming.
    if (Game.instance.settings.skipAnimations) {
        resumeHandCollect()
    } else {
        moveCards(cardsToMove)
        delay(1500)
        resetHand(animated = false)
        delay(300)
        resumeHandCollect()
    }
    return
}
