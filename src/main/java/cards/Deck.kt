/*
 * Contract for a card source: lookup by index, listing all cards with optional jokers, and dealing
 * hands.
 */
package cards

import java.util.ArrayList

interface Deck {

    fun getCard(integer: Int): Card
    fun getAllCards(nbJokers: Int = 0): ArrayList<Card>
    fun deal(nbPlayers: Int, dealer: Int, nbJokers : Int): ArrayList<Hand>
}
