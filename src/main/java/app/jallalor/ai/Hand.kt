package app.jallalor.ai

import cards.Card
import cards.Player
import java.util.Collections
import kotlin.math.max

// hand of cards held by a player.
class Hand: cards.Hand {

    private val handCards = ArrayList<Card>()
    private var legalCards =  ArrayList<Card>()
    private var owner: Player? = null

    // remove the given cards from the hand
    override fun addCards(cardsToRemove: ArrayList<Card>) {
        // Despite the name, this removes cards from the hand. Each card removes the first card
        // that matches it on suit, rank and sort order. Missing cards are only reported, and the
        // rest are still removed.
        val prev: Int = discards.size
        val nb: Int = cardsToRemove.size
        cardsToRemove.forEach { card ->
            var idx = 0
            for (handCard in discards) {
                if(card.suit == handCard.suit && card.rank == handCard.rank && card.sortOrder == handCard.sortOrder){
                    discards.removeAt(idx)
                    break
                }
                idx++
            }
        }
        if(discards.size != prev - nb)
            println("cards not found in  hand")
    }

    override fun setPlayer(player: Player) {
        owner = player
    }
    // set and return the cards which can be played
    override fun removeCards(cardsToRemove: ArrayList<Card>) {
        // Keeps the caller's list itself, so later changes to it show up in getCards().
        legalCards =  cardsToRemove as ArrayList<Card>
    }
    override val cards: ArrayList<Card>
        get() = legalCards
    // return all cards in hand.
    override val discards: ArrayList<Card>
        get() = handCards

    // return true if it's legal for this hand to play the card, false otherwise.
    fun canPlay(card: OrderedCard, current: ArrayList<OrderedCard>, trump: TrumpSuit): Boolean {
        val trumpSuit = trump.toCardSuit()
        // With an empty table or no trump suit, every card is allowed.
        if(current.isNotEmpty() && trumpSuit != null){
            // The first card played (the led card) is the one the rules below compare against.
            val winningCard = current.first()
            val cardSuit = card.suit
            val winningSuit = winningCard.suit

            if(cardSuit == winningSuit){ // need to overcut, if possible
                if(cardSuit == trumpSuit){
                    // find highest strength in current
                    var maxStrength = -1
                    current.forEach {
                        if(it.suit == trumpSuit)
                            maxStrength = max( maxStrength,it.trumpStrength(trump))
                    }
                    // Playing a lower trump is allowed only when no trump in the hand beats the
                    // highest trump on the table.
                    if(card.trumpStrength(trump) < maxStrength){ // check that cannot overcut
                        discards.forEach {
                            if(it.suit == trumpSuit) {
                                if ((it as OrderedCard).trumpStrength(trump) > maxStrength)
                                    return false
                            }
                        }
                    }
                }
            } else {
                var mustCut = false
                var mustOvercut = false
                if(OrderedCard.countSuit(discards, trumpSuit) > 0)
                    mustCut = true
                // The card played two turns before this one is checked. If nothing in current
                // beats it, by a higher card of its suit or by a trump of another suit, the hand
                // is freed from cutting or overcutting.
                if(current.size >= 2){ // determine if winning or not
                    val opponentCard = current[current.size - 2]
                    if(opponentCard.suit == winningCard.suit || opponentCard.suit == trumpSuit) {
                        var winning = true
                        for(aCard in current){
                            if(aCard.suit == opponentCard.suit && aCard.trumpStrength(trump) > opponentCard.trumpStrength(trump)) {
                                winning = false
                                break
                            }
                            if( aCard.suit != opponentCard.suit && aCard.suit == trumpSuit){
                                winning = false
                                break
                            }
                        }
                        mustOvercut = winning
                    }
                }

                // Holding a trump while playing off-suit is illegal unless the hand was freed
                // above.
                if(cardSuit != trumpSuit && mustCut && !mustOvercut)
                    return false

                // Any card in hand of the led suit makes an off-suit play illegal.
                discards.forEach {
                    if(it.suit == winningCard.suit)
                        return false // must play the led suit if possible
                }
                // A cut must beat the highest trump already played whenever the hand can.
                if(cardSuit == trumpSuit && !mustOvercut){ // can cut
                    var maxStrength = -1
                    current.forEach {
                        if(it.suit == trumpSuit) {
                            maxStrength = max(maxStrength,it.trumpStrength(trump))
                        }
                    }
                    if(card.trumpStrength(trump) < maxStrength){ // check that cannot overcut
                        discards.forEach {
                            if(it.suit == trumpSuit ) {
                                if ((it as OrderedCard).trumpStrength(trump) > maxStrength)
                                    return false
                            }
                        }
                    }
                }
            }
        }

        return true
    }

    // bubble sort trick
    fun sortCards(trump: TrumpSuit) {
        // Swaps adjacent cards and restarts from 0 after every swap, which is fine for a
        // hand-sized list. At i = 0 the card is compared with itself, which never swaps. The
        // result has suit order descending and, inside a suit, strength ascending.
        var i = 0

        while (i < discards.size) {

            // Compare pairs of cards

            val lowerBound = max(i - 1, 0)
            val a = discards[lowerBound] as OrderedCard
            val b = discards[i] as OrderedCard

            // Should we swap (a,b)?
            if (Hand.CardOrderComparator.isWeaker(a, b, trump)) {
                Collections.swap(discards, lowerBound, i)
                i = 0 // restart from the beginning

            } else {
                i++
            }
        }
    }
    // returns true if card1 is 'less' than card2, false otherwise
    companion object CardOrderComparator {
        /**
         * True means card1 should come after card2. Within the same suit order that is when card1
         * is stronger; otherwise it is when card1's suit order is lower.
         */
        fun isWeaker(card1: OrderedCard, card2: OrderedCard, trump: TrumpSuit): Boolean {
            val v1 = card1.suitOrder
            val v2 = card2.suitOrder
            val st1 = card1.trumpStrength(trump)
            val st2 = card2.trumpStrength(trump)
            return if (v1 == v2) {
                st1 > st2
            } else {
                v1 < v2
            }
        }
    }
}
