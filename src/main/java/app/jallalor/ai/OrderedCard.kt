/*
 * Extends Card with the numbers the dealer and AI score with: a deck position, a suit order, point
 * values for each trump mode and a rank weight for comparing cards. trumpPoints gives scoring
 * points, while trumpStrength reaches rankWeight for trick strength, on a separate scale. The
 * CardScoring companion sums points and counts suits over lists of cards.
 */
package app.jallalor.ai

import cards.Card
import cards.Card.Rank
import cards.Card.Suit

class OrderedCard(color: Suit, value: Rank) : Card(color, value) {
    init {
        // Every OrderedCard starts with index 0, whatever its suit and rank.
        index = 0
    }

    override val deckIndex: Int get() {
        // One maps to 0 and later ranks get smaller numbers, so the last Rank value gets 1; each
        // suit is offset by its ordinal times the Rank count minus six.
        val rankRank = Rank.values().size - rank.ordinal
        val finalRank = if (rank == Rank.One) 0 else rankRank
        return suit.ordinal * (Rank.values().size - 6) + finalRank
    }

    val suitOrder: Int get() {
        // Diamond gives 0, Spade 1, Heart 2 and any other suit 3.
        if (suit == Suit.Heart) { return 2 }
        if (suit == Suit.Spade) { return 1 }
        if (suit == Suit.Diamond) { return 0 }
        return 3
    }

    fun trumpPoints(trump: TrumpSuit): Int {
        // In ToutAtout and in SansAtout each suit totals 38 points; SansAtout puts 19 of them on
        // the One.
        if (trump == TrumpSuit.ToutAtout) {
            return when (rank) {
                Rank.Nine -> 9
                Rank.Jack -> 14
                Rank.Queen -> 1
                Rank.King -> 3
                Rank.Ten -> 5
                Rank.One -> 6
                else -> 0
            }
        }
        if (trump == TrumpSuit.SansAtout) {
            return when (rank) {
                Rank.Jack -> 2
                Rank.Queen -> 3
                Rank.King -> 4
                Rank.Ten -> 10
                Rank.One -> 19
                else -> 0
            }
        }

        // Under a suit trump the Nine and Jack score 14 and 20 in that suit but 0 and 2 elsewhere,
        // so the trump suit totals 62 and a plain suit 30.
        return when (rank) {
            Rank.Nine -> if (suit == trump.toCardSuit()) 14 else 0
            Rank.Jack -> if (suit == trump.toCardSuit()) 20 else 2
            Rank.Queen -> 3
            Rank.King -> 4
            Rank.Ten -> 10
            Rank.One -> 11
            else -> 0
        }
    }

    fun trumpStrength(trump: TrumpSuit): Int {
        return CardScoring.rankWeight(rank, trump.covers(suit))
    }

    companion object CardScoring {

        fun sumPoints(cards: ArrayList<OrderedCard>, trump: TrumpSuit): Int {
            var sum = 0
            for (card in cards) {
                sum += card.trumpPoints(trump)
            }
            return sum
        }

        fun countSuit(cards: List<Card>, color: Suit): Int {
            var count = 0
            for (card in cards) {
                if (card.suit == color) {
                    count += 1
                }
            }
            return count
        }

        /**
         * Trump order from low to high is Height, Queen, King, Ten, One, Nine, Jack; off trump it
         * is Height, Nine, Jack, Queen, King, Ten, One; unlisted ranks weigh 0.
         */
        fun rankWeight(value: Rank, trump: Boolean): Int {
            return when (value) {
                Rank.Height -> 1
                Rank.Nine -> if (trump) 6 else 2
                Rank.Jack -> if (trump) 7 else 3
                Rank.Queen -> if (trump) 2 else 4
                Rank.King -> if (trump) 3 else 5
                Rank.Ten -> if (trump) 4 else 6
                Rank.One -> if (trump) 5 else 7
                else -> 0
            }
        }
    }
}
