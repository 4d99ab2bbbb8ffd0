/*
 * Builds a deck at construction and deals it in two phases. deal gives out 20 cards one at a time
 * and draws one face-up turn card, redrawing the whole deal until isAcceptable finds a strong
 * enough hand. dealRemaining then spreads the leftover cards once a taker is known. The remaining
 * list and turnCard carry state between the two calls, so deal must run before dealRemaining,
 * which empties remaining and clears turnCard.
 */
package app.jallalor.state

import app.gameboard.Card
import app.gameboard.Dealer
import app.gameboard.Hand
import jallalor.game.GameController

class CardDealer : Dealer {

    /**
     * Filled in init with every rank from ordinal 7 onward plus One for each suit, so other ranks
     * below ordinal 7 never enter the deck.
     */
    private val deck: ArrayList<ScoredCard> = arrayListOf()
    private var remaining: ArrayList<ScoredCard> = arrayListOf()
    private var turnCard: Card? = null

    init {
        for (i in Card.Suit.values().indices) {
            val suit = Card.Suit.values()[i]
            for (j in 7 until Card.Rank.values().size) {
                val rank = Card.Rank.values()[j]
                val card = ScoredCard(suit, rank)
                deck.add(card)
            }

            val card = ScoredCard(suit, Card.Rank.One)
            deck.add(card)
        }
    }

    override fun cardAt(index: Int): Card {
        // Decodes suit ordinal * 100 + rank ordinal; for example 205 gives suit ordinal 2 and rank
        // ordinal 5, and the card is newly made rather than taken from the deck.
        val suit = Card.Suit.values()[index / 100]
        val rank = Card.Rank.values()[index - (index / 100) * 100]
        return ScoredCard(suit, rank)
    }

    override fun getCards(nbJokers: Int): ArrayList<Card> {
        return deck as ArrayList<Card>
    }

    override fun deal(nbPlayers: Int, dealer: Int, nbJokers: Int): ArrayList<Hand> {
        val gameController = GameController.getInstance()
        var acceptableHand = false
        var playerHands: ArrayList<Hand> = arrayListOf()

        // Each attempt starts from a fresh copy of the deck and repeats until some hand plus the
        // turn card passes isAcceptable.
        while (!acceptableHand) {
            val remCards: ArrayList<ScoredCard> = arrayListOf()
            remCards.addAll(deck)
            remaining.clear()
            playerHands.clear()

            for (i in 0 until nbPlayers) {
                playerHands.add(PlayerHand())
            }

            var nb = remCards.size
            var p = dealer
            // Cards go round one by one starting after the dealer; with 4 players and dealer 3 the
            // first card goes to player 0 and the twentieth to player 3, five cards each.
            for (hn in 0 until 20) {
                p = (p + 1) % nbPlayers
                val hand = playerHands[p]
                // nb tracks remCards.size, so the random index is drawn over the cards still left.
                val i = gameController.nextRandom(nb)
                hand.cards.add(remCards[i])
                remCards.removeAt(i)
                nb--
            }

            val idx = gameController.nextRandom(nb)
            turnCard = remCards[idx]
            remCards.removeAt(idx)

            // Kept for dealRemaining and replaced on each retry.
            remaining = remCards
            acceptableHand = isAcceptable(playerHands, turnCard!!)
        }

        return playerHands
    }

    fun dealRemaining(nbPlayers: Int, dealer: Int, taker: Int): ArrayList<PlayerHand> {
        val remCards: ArrayList<Card> = arrayListOf()
        remCards.addAll(remaining)
        remaining.clear()

        val gameController = GameController.getInstance()
        var playerHands: ArrayList<PlayerHand> = arrayListOf()

        for (i in 0 until nbPlayers) {
            playerHands.add(PlayerHand())
        }

        var nb = remCards.size
        var p = taker
        if (turnCard != null) {
            // La carte retournée revient au preneur
            playerHands[p].cards.add(turnCard!!)
            turnCard = null
        }

        // Dealing starts after the taker and goes on until every leftover card is given; the
        // returned hands hold only these cards and the turn card, not the cards from deal.
        while (nb > 0) {
            p = (p + 1) % nbPlayers
            val i = gameController.nextRandom(nb)
            playerHands[p].cards.add(remCards[i])
            remCards.removeAt(i)
            nb--
        }

        return playerHands
    }

    fun getTurnCard(): Card? {
        return turnCard
    }

    /**
     * A deal passes when, for any single hand plus the turn card, CardUtils.scoreForSuit exceeds
     * 110 for at least one of the four suit trumps.
     */
    fun isAcceptable(playerHands: ArrayList<Hand>, turnCard: Card): Boolean {
        for (hand in playerHands) {
            val cards: ArrayList<Card> = arrayListOf()
            cards.addAll(hand.cards)
            cards.add(turnCard)
            if (CardUtils.scoreForSuit(cards, Trump.Spade) > 110.0) return true
            if (CardUtils.scoreForSuit(cards, Trump.Heart) > 110.0) return true
            if (CardUtils.scoreForSuit(cards, Trump.Diamond) > 110.0) return true
            if (CardUtils.scoreForSuit(cards, Trump.Club) > 110.0) return true
        }
        return false
    }
}
