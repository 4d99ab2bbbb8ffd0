/*
 * Resolves card ids into Card objects one by one through Deck.getCard, keeping the input order.
 */
package app.multiplayer

import cards.Card
import cards.Deck

fun toDealCards(cards: ArrayList<Int>, gameDeck: Deck): ArrayList<Card> {
    val cardArray = arrayListOf<Card>()
    for (card in cards) {
        cardArray.add(gameDeck.getCard(card))
    }
    return cardArray
}
