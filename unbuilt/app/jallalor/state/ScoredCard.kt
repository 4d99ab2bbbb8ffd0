/*
 * Gives a card its ordering and point values under a chosen Trump. getStrength and getSuitOrder
 * order cards, while getTrumpPoints and rankValue give per-rank values. The ScoringHelper
 * companion sums or counts over card lists.
 */
package app.jallalor.state

import app.gameboard.Card
import app.gameboard.Card.Rank
import app.gameboard.Card.Suit

class ScoredCard(color: Suit, rank: Rank) : Card(color, rank) {
    init {
        order = 0
    }

    override fun getStrength(): Int {
        // Higher rank ordinals give a lower str, and One is forced to 0; each suit is then offset
        // by its ordinal times (rank count - 6), so with N ranks a card of ordinal k in suit s
        // scores s*(N-6)+N-k.
        var str = Rank.values().size - rank.ordinal
        if (rank == Rank.One) {
            str = 0
        }

        return suit.ordinal * (Rank.values().size - 6) + str
    }

    fun getSuitOrder(): Int {
        // Heart, Spade and Diamond get fixed positions 2, 1 and 0, and any other suit falls
        // through to 3.
        if (suit == Suit.Heart) return 2
        if (suit == Suit.Spade) return 1
        if (suit == Suit.Diamond) return 0
        return 3
    }

    fun getTrumpPoints(trump: Trump): Int {
        if (trump == Trump.ToutAtout) {
            return when (rank) {
                Rank.Nine -> 9
                Rank.Jack -> 14
                Rank.Queen -> 1
                Rank.King -> 3
                Rank.Ten -> 5
                Rank.One -> 6
                else -> 0
            }
        } else if (trump == Trump.SansAtout) {
            return when (rank) {
                Rank.Jack -> 2
                Rank.Queen -> 3
                Rank.King -> 4
                Rank.Ten -> 10
                Rank.One -> 19
                else -> 0
            }
        }

        // For a suit trump, Nine and Jack score 14 and 20 only in the trump suit and 0 and 2
        // elsewhere; the other listed ranks score the same in every suit, e.g. King is always 4.
        return when (rank) {
            Rank.Nine -> if (suit == trump.getCardSuit()) 14 else 0
            Rank.Jack -> if (suit == trump.getCardSuit()) 20 else 2
            Rank.Queen -> 3
            Rank.King -> 4
            Rank.Ten -> 10
            Rank.One -> 11
            else -> 0
        }
    }

    fun getValue(trump: Trump): Int {
        // Trump.isTrump decides whether this card's suit counts as trump, then rankValue maps the
        // rank.
        return ScoringHelper.rankValue(rank, trump.isTrump(suit))
    }

    companion object ScoringHelper {
        fun sumPoints(cards: ArrayList<ScoredCard>, trump: Trump): Int {
            return cards.sumOf { it.getTrumpPoints(trump) }
        }

        fun countSuit(cards: ArrayList<Card>, color: Suit): Int {
            return cards.filter { it.suit == color }.size
        }

        fun rankValue(value: Rank, trump: Boolean): Int {
            // Height is 1 whether or not it is trump; ranks not listed stay 0.
            var v = 0

            when (value) {
                Rank.Height -> v = 1
                Rank.Nine -> v = if (trump) 6 else 2
                Rank.Jack -> v = if (trump) 7 else 3
                Rank.Queen -> v = if (trump) 2 else 4
                Rank.King -> v = if (trump) 3 else 5
                Rank.Ten -> v = if (trump) 4 else 6
                Rank.One -> v = if (trump) 5 else 7
                else -> {}
            }

            return v
        }
    }
}
