/*
 * Holds one player's cards and the subset the game marks as playable, and applies the trick rules
 * that decide whether a card may be played. isLegalPlay() checks a candidate ScoredCard against
 * the cards already in the trick and the Trump, reading the rest of the hand through cards().
 * sortHand() orders the hand in place with isStronger() as its comparison, and removeCards() takes
 * played cards out by suit, rank and variant. cards() returns the hand list itself, so callers see
 * and change the same list.
 */
package app.jallalor.state

import app.gameboard.Card
import app.gameboard.Hand
import app.gameboard.Player
import java.util.Collections
import kotlin.math.max

class PlayerHand : Hand {
    companion object {
        /**
         * Suit order outranks value: the result is true when card1 has a lower suitOrder, or the
         * same suitOrder and a higher value under trump.
         */
        fun isStronger(card1: ScoredCard, card2: ScoredCard, trump: Trump): Boolean {
            val firstSuitOrder = card1.suitOrder
            val secondSuitOrder = card2.suitOrder
            val firstValue = card1.getValue(trump)
            val secondValue = card2.getValue(trump)
            if (firstSuitOrder == secondSuitOrder) {
                return firstValue > secondValue
            }

            return firstSuitOrder < secondSuitOrder
        }
    }

    private var owner: Player? = null
    private val hand: ArrayList<Card> = arrayListOf()
    private var playableCards: ArrayList<Card> = arrayListOf()

    override fun setOwner(player: Player?) {
        this.owner = player
    }

    override fun cards(): ArrayList<Card> {
        return hand
    }

    override fun availableCards(): ArrayList<Card> {
        return playableCards
    }

    fun isLegalPlay(card: ScoredCard, current: ArrayList<ScoredCard>, trump: Trump): Boolean {
        // With no trump suit, or with an empty trick, any card is allowed.
        val trumpSuit = trump.cardSuit() ?: return true

        if (current.isEmpty()) return true

        val ledSuit = current.first().suit
        val hasLedSuit = card.suit == ledSuit
        var beatTrump = -1

        if (!hasLedSuit) {
            val hasTrump = ScoredCard.countOfSuit(cards(), trumpSuit) > 0
            var lastWinning: Boolean
            // Looks at the card two before the end of the trick. It counts as winning if it is of
            // the led suit or a trump, no card of its suit is higher, and, when it is not a trump,
            // no trump was played; a later higher card of its suit makes it losing.
            if (current.size >= 2) {
                val lastPlayed = current.get(current.size - 2)
                lastWinning = lastPlayed.suit == ledSuit || lastPlayed.suit == trumpSuit

                // that card no longer wins if a higher card of its suit or a trump over it was played
                for (playedCard: ScoredCard in current) {
                    if (playedCard.suit == lastPlayed.suit && playedCard.getValue(trump) > lastPlayed.getValue(trump)) {
                        lastWinning = false
                        break
                    }
                    if (playedCard.suit != lastPlayed.suit && playedCard.suit == trumpSuit) {
                        lastWinning = false
                        break
                    }
                }
            } else {
                lastWinning = false
            }

            // a trump must be played when that card does not win and a trump is held
            if (!lastWinning && hasTrump && card.suit != trumpSuit) return false

            // the led suit must be followed when it is held
            for (c in cards()) {
                if (c.suit == ledSuit) return false
            }
        }

        // must play a higher trump when holding one
        if (card.suit == trumpSuit) {
            // beatTrump starts at -1 and becomes the highest trump value on the table. A lower
            // trump is refused while the hand holds one above it: with a table trump of 5, a card
            // of 3 and a held 8, the result is false.
            for (c: ScoredCard in current) {
                if (c.suit == trumpSuit && c.getValue(trump) > beatTrump) beatTrump = c.getValue(trump)
            }
            if (card.getValue(trump) < beatTrump) {
                for (c in cards()) {
                    // The hand must contain ScoredCard instances, or this cast throws, as it does
                    // in sortHand().
                    if (c.suit == trumpSuit && (c as ScoredCard).getValue(trump) > beatTrump) return false
                }
            }
        }
        return true
    }

    /**
     * Restarts from the front after every swap and stops once no earlier neighbour is stronger,
     * giving suits in descending suitOrder with values ascending within each suit. At i = 0 a card
     * is compared with itself, which never swaps.
     */
    fun sortHand(trump: Trump) {
        var i = 0
        while (i < cards().size) {
            val previousIndex = max(i - 1, 0)
            val previousCard = cards()[previousIndex] as ScoredCard
            val currentCard = cards()[i] as ScoredCard
            if (isStronger(previousCard, currentCard, trump)) {
                Collections.swap(cards(), previousIndex, i)
                i = 0
            }

            i += 1
        }
    }

    /**
     * Keeps the given list itself, so later changes to it by the caller show here.
     */
    override fun assignPlayable(cards: ArrayList<Card>) {
        playableCards = cards
    }

    /**
     * Each entry removes at most one card, the first match found. A card that is not in the hand
     * only triggers the printed size message and throws nothing.
     */
    override fun removeCards(cardsToRemove: ArrayList<Card>) {
        val originalSize = cards().size
        val cardsRemovedSize = cardsToRemove.size
        for (c in cardsToRemove) {
            for (i in cards().indices) {
                if (c.suit == cards()[i].suit && c.rank == cards()[i].rank && c.variant == cards()[i].variant) {
                    cards().removeAt(i)
                    break
                }
            }
        }
        if (cards().size != originalSize - cardsRemovedSize) {
            println("cards not found in  hand")
        }
    }
}
