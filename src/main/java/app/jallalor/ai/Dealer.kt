/*
 * Builds a fixed deck of OrderedCard values and deals it in two phases. deal hands out twenty
 * cards one at a time plus a turn card. It redeals from scratch until exceedsThreshold reports a
 * strong enough hand, then keeps the undealt cards in remaining and the turn card in turnCard.
 * dealRemaining must come after deal: it gives the turn card to the taker, spreads the stored
 * cards round the table and empties both. Every draw picks an index through
 * Game.instance.nextRandom.
 */
package app.jallalor.ai

import cards.Card
import cards.Deck
import cards.Hand as PlayerHand
import app.multiplayer.Game

class Dealer : Deck {

    /**
     * Built once in init and copied at the start of every deal attempt, so dealing never consumes
     * it.
     */
    private val fullDeck = ArrayList<OrderedCard>()
    private var remaining = ArrayList<OrderedCard>()
    var turnCard: Card? = null
        private set

    init {
        for (s in Card.Suit.values()) {
            // Each suit gets every rank after the first seven in Card.Rank, then One.
            for (r in Card.Rank.values().drop(7)) {
                fullDeck.add(OrderedCard(s, r))
            }
            fullDeck.add(OrderedCard(s, Card.Rank.One))
        }
    }

    // The index holds the suit in the hundreds and the rank below
    override fun getCard(integer: Int): Card {
        // For example 203 gives suit index 2 and rank index 3; the result is a new OrderedCard,
        // not an entry of fullDeck.
        val suitIdx = integer / 100
        val suit = Card.Suit.values()[suitIdx]
        val rank = Card.Rank.values()[integer - suitIdx * 100]
        return OrderedCard(suit, rank)
    }

    override fun getAllCards(nbJokers: Int): ArrayList<Card> = fullDeck as ArrayList<Card>

    override fun deal(nbPlayers: Int, dealer: Int, nbJokers: Int): ArrayList<PlayerHand> {
        val random = Game.instance
        var hands = ArrayList<PlayerHand>()
        var validDeal = false

        // Deal again until some hand, together with the turn card, is worth more than 110 in a suit
        while (!validDeal) {
            val remainingCards = ArrayList<OrderedCard>()
            remainingCards.addAll(fullDeck)
            remaining.clear()
            hands.clear()

            for (i in 0 until nbPlayers) {
                hands.add(Hand())
            }

            var cardsLeft = remainingCards.size
            var currPlayer = dealer

            // Twenty cards go out one per turn, starting with the player after dealer, so four
            // players get five each; the drawn index is removed so no card is dealt twice.
            for (i in 0 until 20) {
                currPlayer = (currPlayer + 1) % nbPlayers
                val hand = hands[currPlayer]
                val i = random.nextRandom(cardsLeft)
                hand.discards.add(remainingCards[i])
                remainingCards.removeAt(i)
                cardsLeft -= 1
            }

            val i = random.nextRandom(cardsLeft)
            turnCard = remainingCards[i]
            remainingCards.removeAt(i)
            // The undealt cards stay here for dealRemaining.
            remaining = remainingCards

            validDeal = exceedsThreshold(hands, turnCard!!)
        }
        return hands
    }

    fun dealRemaining(nbPlayers: Int, dealer: Int, taker: Int): ArrayList<Hand> {
        val remainingCards = mutableListOf<Card>()
        remainingCards.addAll(remaining)
        remaining.clear()
        val random = Game.instance
        var hands = ArrayList<Hand>()

        for (i in 0 until nbPlayers) {
            hands.add(Hand())
        }

        var cardsLeft = remainingCards.size
        var currPlayer = taker

        // The taker takes the turn card first, then dealing starts with the player after the
        // taker; the returned hands hold only these cards, apart from those returned by deal.
        if (turnCard != null) {
            hands[taker].discards.add(turnCard!!)
            turnCard = null
        }

        while (cardsLeft > 0) {
            currPlayer = (currPlayer + 1) % nbPlayers
            val cardIdx = random.nextRandom(cardsLeft)
            hands[currPlayer].discards.add(remainingCards[cardIdx])
            remainingCards.removeAt(cardIdx)
            cardsLeft -= 1
        }

        return hands
    }

    /**
     * Returns true as soon as any hand, with the turn card added, scores over 110 by handPoints
     * under one of the four suit trumps; ToutAtout and SansAtout are not tried.
     */
    fun exceedsThreshold(hands: ArrayList<PlayerHand>, turnCard: Card): Boolean {
        for (hand in hands) {
            val cards = ArrayList<Card>()
            cards.addAll(hand.discards)
            cards.add(turnCard)

            if (handPoints(cards, TrumpSuit.Spade) > 110) {
                return true
            }
            if (handPoints(cards, TrumpSuit.Heart) > 110) {
                return true
            }
            if (handPoints(cards, TrumpSuit.Diamond) > 110) {
                return true
            }
            if (handPoints(cards, TrumpSuit.Club) > 110) {
                return true
            }
        }
        return false
    }
}
