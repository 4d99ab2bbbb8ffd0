/*
 * Narrows down what one other seat can still hold. reset seeds remainingCards with a copy of the
 * given cards and the hand size. update then runs for each card played by a seat other than the
 * bot, removing the cards that play rules out and finally the played card itself. bid is set from
 * outside, and updateKnownCards treats -1 as a reason to drop the last card.
 */
package app.jallalor.ai

import app.multiplayer.Game
import cards.Card

class OpponentState(val playerIndex: Int) {
    private var cardCount = 0
    var winningCard: Card? = null
        private set
    var bid = 0

    val remainingCards: ArrayList<OrderedCard> = ArrayList()
    var scores: ArrayList<Double> = ArrayList()

    private var playedCards: ArrayList<Card> = ArrayList()

    /**
     * cardCount drops by one for each card this seat plays, starting from the size given to reset.
     */
    fun addPlayed(card: Card) {
        playedCards.add(card)
        cardCount--
    }

    fun update(lastPlayer: GamePlayer, lastCard: OrderedCard, currentTrick: ArrayList<OrderedCard>) {
        val trump = (Game.instance.deal as MultiplayerGame).trumpSuit!!

        if (lastPlayer.seat == playerIndex) {
            // if he's the one playing...
            addPlayed(lastCard)

            if (currentTrick.isNotEmpty()) {
                if (trump.matches(lastCard.suit)) {
                    // he played a trump below the trick's highest: he has no higher trump
                    var topTrum = -1
                    currentTrick.forEach { c ->
                        if (c.trumpStrength(trump) > topTrum) {
                            topTrum = c.trumpStrength(trump)
                        }
                    }

                    if (topTrum > lastCard.trumpStrength(trump)) {
                        remainingCards.removeAll { c -> trump.matches(c.suit) && c.trumpStrength(trump) > topTrum }
                    }
                }
            }
            if (currentTrick.isNotEmpty()) {
                val firstCard = currentTrick.first()

                val follow = firstCard.suit == lastCard.suit
                if (!follow) {  // then we know he has none left
                    remainingCards.removeAll { c -> c.suit == firstCard.suit }

                    var partnerDiscarded = true
                    var partnerBeaten = false

                    if (currentTrick.size >= 2) {
                        val partnerCard: OrderedCard = currentTrick[currentTrick.size - 2]
                        // partnerDiscarded is true when the card two places back neither follows
                        // the lead nor is a trump. With only one card on the table it stays true.
                        partnerDiscarded = partnerCard.suit != firstCard.suit && !trump.matches(partnerCard.suit)

                        partnerBeaten = currentTrick.any { c ->
                            ((c.suit == partnerCard.suit && c.trumpStrength(trump) > partnerCard.trumpStrength(trump))
                                    || (c.suit != partnerCard.suit && trump.matches(c.suit))
                            )
                        }
                    }

                    // unless his partner was winning, not ruffing means he has no trumps left
                    if (!trump.matches(lastCard.suit) && (partnerDiscarded || partnerBeaten)) {
                        remainingCards.removeAll { c -> trump.matches(c.suit) }
                    }

                    // Only the first trump he plays off-suit is stored, and later ones leave
                    // winningCard unchanged.
                    if (winningCard == null && trump.matches(lastCard.suit)) {
                        winningCard = lastCard     // obviously
                    }
                }
            }
        } else {
            // other player played... possibly declared bd
            if (lastPlayer.jallalorState > 0 && trump.matches(lastCard.suit)) {
                // a trump King or Queen from the jallalor pair
                var partnerSek: Card.Rank? = null

                // That seat holds the other card of the pair, so this one cannot.
                if (lastCard.rank == Card.Rank.King) partnerSek = Card.Rank.Queen else if (lastCard.rank == Card.Rank.Queen) partnerSek = Card.Rank.King

                if (partnerSek != null) {
                    // Only the first matching card is removed.
                    for (i in remainingCards.indices) {
                        if (remainingCards[i].suit == lastCard.suit && remainingCards[i].rank == partnerSek) {
                            remainingCards.removeAt(i)
                            break
                        }
                    }
                }
            }
        }


        // Every card passed in as played, by whichever seat, leaves this list, but only its first
        // equal element is removed.
        for (i in remainingCards.indices) {
            val c = remainingCards[i]
            if (c == lastCard) {
                remainingCards.removeAt(i)
                break
            }
        }
    }

    /**
     * bid is kept. The given list is copied element by element, so later removals here do not
     * change the caller's list.
     */
    fun reset(cardCount: Int, remainingCards: ArrayList<OrderedCard>) {
        this.cardCount = cardCount
        playedCards.clear()
        this.remainingCards.clear()
        this.remainingCards.addAll(remainingCards)
        winningCard = null
    }
}
