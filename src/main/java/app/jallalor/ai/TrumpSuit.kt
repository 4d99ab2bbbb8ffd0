/*
 * Trump choices for a deal: four suits that map by ordinal to Card.Suit, plus SansAtout and
 * ToutAtout, which have no single suit.
 */
package app.jallalor.ai

import cards.Card

enum class TrumpSuit {
    Club,
    Diamond,
    Spade,
    Heart,
    SansAtout,
    ToutAtout;

    fun toCardSuit(): Card.Suit? =
        if(ordinal < Card.Suit.values().size)
            Card.Suit.values()[ordinal]
        else
            null

    /**
     * Is false for both no-suit modes, unlike covers, which accepts every suit under ToutAtout.
     */
    fun matches(color: Card.Suit) =
        if(this == ToutAtout || this == SansAtout)
            false
        else
            color.ordinal == ordinal

    fun isSuit(): Boolean {
        return if(this == ToutAtout || this == SansAtout)
            return false
        else
            return true
    }

    fun covers(suit: Card.Suit) =
        if(this == ToutAtout)
            true
        else
            suit.ordinal == ordinal
}
