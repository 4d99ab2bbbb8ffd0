/*
 * Turns integer card values into Card objects by looking up each one through the given Dealer,
 * keeping their order.
 */
package jallalor.game

import app.gameboard.Card
import app.gameboard.Dealer

object CardListMapper {
    fun toCards(cardValues: ArrayList<Int>, gameDeck: Dealer): ArrayList<Card> {
        val cards = ArrayList<Card>()
        for (cardV in cardValues)
            cards.add(gameDeck.getCard(cardV))
        return cards
    }
}
