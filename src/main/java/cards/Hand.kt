/*
 * Contract for a player's cards: held and discarded lists, adding and removing cards, and the
 * owning player.
 */
package cards

import java.util.ArrayList

interface Hand {
        fun setPlayer(player: Player)
        fun addCards(cardsToAdd: ArrayList<Card>)
        fun removeCards(remaingingCards: ArrayList<Card>)
        val cards : ArrayList<Card>
        val discards : ArrayList<Card>
    }
