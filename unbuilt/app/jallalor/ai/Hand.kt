package app.jallalor.ai

import cards.Card
import cards.Player
import java.util.Collections
import kotlin.math.max

// hand of cards held by a player.
class Hand: cards.Hand {

    private val cards = ArrayList<Card>()
    private var legalCards =  ArrayList<Card>()
    private var owner: Player? = null

    // remove the given cards from the hand
    override fun addCards(cardsToRemove: ArrayList<Card>) {
        // Despite the name, this removes cards from the hand. Each card removes the first card
        // that matches it on suit, rank and sort order. Missing cards are only reported, and the
        // rest are still removed.
        val prev: Int = getDiscards().size
        val nb: Int = cardsToRemove.size
        cardsToRemove.forEach { card ->
            var idx = 0
            for (handCard in getDiscards()) {
                if(card.getSuit() == handCard.getSuit() && card.getRank() == handCard.getRank() && card.getSortOrder() == handCard.getSortOrder()){
                    getDiscards().removeAt(idx)
                    break
                }
                idx++
            }
        }
        if(getDiscards().size != prev - nb)
            println("cards not found in  hand")
    }

    override fun setOwner(c: Player?) {
        owner = c
    }
    // set and return the cards which can be played
    override fun removeCards(cardsToRemove: ArrayList<Card>) {
        // Keeps the caller's list itself, so later changes to it show up in getCards().
        legalCards =  cardsToRemove as ArrayList<Card>
    }
    override fun getCards():  ArrayList<Card>  {
        return legalCards
    }
    // return all cards in hand.
    override fun getDiscards(): ArrayList<Card>  {
        return cards
    }

    // return true if it's legal for this hand to play the card, false otherwise.
    fun canPlay(card: OrderedCard, current: ArrayList<OrderedCard>, trump: TrumpSuit): Boolean {
        val trumpSuit = trump.getSuit()
        // With an empty table or no trump suit, every card is allowed.
        if(current.isNotEmpty() && trumpSuit != null){
            // The last card played is the one the rules below compare against.
            val winningCard = current.last()
            val cardSuit = card.getSuit()
            val winningSuit = winningCard.getSuit()

            if(cardSuit == winningSuit){ // need to overcut, if possible
                if(cardSuit == trumpSuit){
                    // find highest strength in current
                    var maxStrength = -1
                    current.forEach {
                        if(it.getSuit() == trumpSuit)
                            maxStrength = max( maxStrength,it.trumpStrength(trump))
                    }
                    // Playing a lower trump is allowed only when no trump in the hand beats the
                    // highest trump on the table.
                    if(card.trumpStrength(trump) < maxStrength){ // check that cannot overcut
                        getDiscards().forEach {
                            if(it.getSuit() == trumpSuit) {
                                if ((it as OrderedCard).trumpStrength(trump) > maxStrength)
                                    return false
                            }
                        }
                    }
                }
            } else {
                var mustCut = false
                var mustOvercut = false
                if(OrderedCard.countSuit(getDiscards(), trumpSuit) > 0)
                    mustCut = true
                // The card played two turns before this one is checked. If nothing in current
                // beats it, by a higher card of its suit or by a trump of another suit, the hand
                // is freed from cutting or overcutting.
                if(current.size >= 2){ // determine if winning or not
                    val opponentCard = current[current.size - 2]
                    if(opponentCard.getSuit() == winningCard.getSuit() || opponentCard.getSuit() == trumpSuit) {
                        var winning = true
                        for(aCard in current){
                            if(aCard.getSuit() == opponentCard.getSuit() && aCard.trumpStrength(trump) > opponentCard.trumpStrength(trump)) {
                                winning = false
                                break
                            }
                            if( aCard.getSuit() != opponentCard.getSuit() && aCard.getSuit() == trumpSuit){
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

                // Any card in hand of the last card's suit makes an off-suit play illegal.
                getDiscards().forEach {
                    if(it.getSuit() == winningCard.getSuit())
                        return false // must play the suit of the last card if possible
                }
                // A cut must beat the highest trump already played whenever the hand can.
                if(cardSuit == trumpSuit && !mustOvercut){ // can cut
                    var maxStrength = -1
                    current.forEach {
                        if(it.getSuit() == trumpSuit) {
                            maxStrength = max(maxStrength,it.trumpStrength(trump))
                        }
                    }
                    if(card.trumpStrength(trump) < maxStrength){ // check that cannot overcut
                        getDiscards().forEach {
                            if(it.getSuit() == trumpSuit ) {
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

        while (i < getDiscards().size) {

            // Compare pairs of cards

            val lowerBound = max(i - 1, 0)
            val a = getDiscards()[lowerBound] as OrderedCard
            val b = getDiscards()[i] as OrderedCard

            // Should we swap (a,b)?
            if (Hand.CardOrderComparator.isWeaker(a, b, trump)) {
                Collections.swap(getDiscards(), lowerBound, i)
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
            val v1 = card1.getSuitOrder()
            val v2 = card2.getSuitOrder()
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
