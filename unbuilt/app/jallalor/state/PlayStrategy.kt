/*
 * Scores hands and candidate plays for a computer seat, as extensions of PlayerController.
 * evaluateHand rates cards under a trump. chooseCardIndex feeds it the offered card's suit, or the
 * other three suits via pickBestSuit, and returns a suit ordinal only above 120, else -1.
 * playBestTrick takes lastCards from the deal's cards and filters them through playableCards. It
 * scores each legal play with evaluatePlay against knownCards and sends a Play action for the
 * best.
 */
package app.jallalor.state

import common.CardOrdered
import jallalor.game.ActionType
import jallalor.game.GameAction
import game.GameManager
import kotlin.random.Random

/**
 * Each trump scores 10, plus 25 for a Jack, 15 for a Nine or 5 for a One; e.g. trump Jack and Nine
 * give 35 + 25 = 60 before sumPoints is added.
 */
fun PlayerController.evaluateHand(cards: ArrayList<CardOrderedGame>, trump: CardSuit): Double {
    var cHand = 0.0

    for (card in cards) {
        if (trump.matchesSuit(card.suit)) {
            cHand += 10.0

            if (card.rank == CardOrdered.Rank.Jack)
                cHand += 25.0
            else if (card.rank == CardOrdered.Rank.Nine)
                cHand += 15.0
            else if (card.rank == CardOrdered.Rank.One)
                cHand += 5.0
        } else if (card.rank == CardOrdered.Rank.One)
            cHand += 5.0
        else if (card.rank == CardOrdered.Rank.Ten)
            // The count includes this Ten itself, so the 2 is added only when another card of its
            // suit is held.
            if (CardOrderedGame.countSuit(cards as ArrayList<CardOrdered>, card.suit) > 1)
                cHand += 2.0
    }

    cHand += CardOrderedGame.sumPoints(cards, trump)

    var booked = 0
    for (card in cards)
        if (card.suit == trump.toColor() && (card.rank == CardOrdered.Rank.King || card.rank == CardOrdered.Rank.Queen))
            ++booked

    // Holding both King and Queen of the trump color adds 20.
    return if (booked == 2) cHand + 20.0 else cHand
}

fun PlayerController.evaluatePlay(lastCards: ArrayList<CardOrderedGame>, trick: CardOrderedGame, trump: CardSuit): Double {
    val deal = GameManager.instance.deal as GameDeal

    // Teams are split by seat parity, compared against declarerTeam.
    val isAllyTeam = (deal.declarerTeam == (player.index % 2))
    var renonce = true

    // The rest of the hand, without the card being scored, used when leading.
    val cards = ArrayList<CardOrderedGame>(player.hand.cards as ArrayList<CardOrderedGame>)
    cards.removeAll { trick == it }

    // isMaxTrick stays true when no card held by other players in the same suit has a higher
    // value(trump).
    var isMaxTrick = true
    for (f in knownCards)
        if (f.suit == trick.suit && f.value(trump) > trick.value(trump)) {
            isMaxTrick = false
            break
        }

    var sum = 0.toDouble()

    val size = lastCards.size

    if (size > 0) {
        val startCard = lastCards[0]

        // partnerWinning turns false only when the card two from the end follows the led suit and
        // some known card of that suit outranks it.
        var partnerWinning = true
        var hadTrump = false
        if (lastCards.size >= 2) {
            val partner = lastCards[lastCards.size - 2]
            if (partner.suit == startCard.suit)
                for (f in knownCards)
                    if (f.suit == partner.suit && f.value(trump) > partner.value(trump)) {
                        partnerWinning = false
                        break
                    }

            hadTrump = partner.suit === startCard.suit || trump.matchesSuit(partner.suit)
            for (f in lastCards)
                if ((f.suit == partner.suit && f.value(trump) > partner.value(trump)) || (f.suit != partner.suit && trump.matchesSuit(f.suit))) {
                    hadTrump = false
                    break
                }
        }

        // renonce ends true only if the card follows the led suit or is trump, and nothing already
        // played beats it by suit value or by trump.
        if (trick.suit != startCard.suit && !trump.matchesSuit(trick.suit)) renonce = false
        for (f in lastCards)
            if ((f.suit == trick.suit && f.value(trump) > trick.value(trump)) || (f.suit != trick.suit && trump.matchesSuit(f.suit))) {
                renonce = false
                break
            }

        // Three outcomes: give this card's points when the partner holds the trick; 50 plus its
        // points when it takes the trick, e.g. 60 for a 10-point card; otherwise minus the points
        // already down plus its own.
        if (!(!hadTrump || isMaxTrick || !partnerWinning || renonce)) // Partner holds the trick: give points
            sum += trick.trumpPoints(trump).toDouble()
        else if (isMaxTrick && renonce) // This card takes the trick
            sum += 50.0 + trick.trumpPoints(trump)
        else
            sum += -(CardOrderedGame.sumPoints(lastCards, trump) + trick.trumpPoints(trump))
    } else {
        // Leading trump scores +100 when this seat's team is the declarer team and another player
        // still holds trump. With no trump held by others it scores -100.
        if (isAllyTeam && CardOrderedGame.countSuit(knownCards as ArrayList<CardOrdered>, trump.toColor()!!) > 0) {
            if (trump.matchesSuit(trick.suit))
                sum += 100.toDouble()
        } else if (CardOrderedGame.countSuit(knownCards as ArrayList<CardOrdered>, trump.toColor()!!) == 0 && trump.matchesSuit(trick.suit))
            sum += -100.toDouble()

        // When the lead can be beaten, the score is the remaining hand's points plus 10 per trump.
        if (!isMaxTrick) {
            for (f in cards) {
                sum += f.trumpPoints(trump)
                if (trump.matchesSuit(f.suit))
                    sum += 10.toDouble()
            }
        } else // Leading with the highest known card of its suit
            sum += 100.0 + trick.trumpPoints(trump)
    }

    return sum
}

/**
 * Comparisons are strict, so ties go to the later suit; four equal scores give Club.
 */
fun PlayerController.pickBestSuit(sP: Double, sH: Double, sD: Double, sC: Double): Pair<Double, Int> {
    return when {
        sP > sH && sP > sD && sP > sC -> Pair(sP, CardOrdered.Suit.Spade.ordinal)
        sH > sD && sH > sC -> Pair(sH, CardOrdered.Suit.Heart.ordinal)
        sD > sC -> Pair(sD, CardOrdered.Suit.Diamond.ordinal)
        else -> Pair(sC, CardOrdered.Suit.Club.ordinal)
    }
}

fun PlayerController.chooseCardIndex(card: CardOrderedGame, first: Boolean) : Int {
    val cards = ArrayList<CardOrderedGame>(player.hand.cards as ArrayList<CardOrderedGame>)
    cards.add(card)

    if (first) {
        val sS = evaluateHand(cards, CardSuit.values()[card.suit.ordinal])
        if (sS > 120.toDouble()) return card.suit.ordinal
    } else {
        // The offered card's own suit is scored -1, leaving the three other suits to compete.
        val sP = if (card.suit == CardOrdered.Suit.Spade) -1.toDouble() else evaluateHand(cards, CardSuit.Spade)
        val sH = if (card.suit == CardOrdered.Suit.Heart) -1.toDouble() else evaluateHand(cards, CardSuit.Heart)
        val sD = if (card.suit == CardOrdered.Suit.Diamond) -1.toDouble() else evaluateHand(cards, CardSuit.Diamond)
        val sC = if (card.suit == CardOrdered.Suit.Club) -1.toDouble() else evaluateHand(cards, CardSuit.Club)

        val result = pickBestSuit(sP, sH, sD, sC)
        val sS = result.first
        val sIndex = result.second
        if (sS > 120.toDouble()) return sIndex
    }

    return -1
}

fun PlayerController.playBestTrick(fraction: Double) {
    val deal = GameManager.instance.deal as GameDeal
    val trump = deal.trump ?: return

    val lastCards = ArrayList<CardOrderedGame>()
    lastCards.addAll(deal.cards)

    val playable = playableCards(lastCards, trump)
    // With no legal card, no action is sent.
    if (playable.size == 0) return

    val size = playable.size
    // Each tie replaces the current pick with probability one half, so the last of several equal
    // plays is the most likely one kept.
    var maxScore = -100000.0
    var maxIndex = 0

    for (i in 0 until size) {
        val f = playable[i]
        val sScore = evaluatePlay(lastCards, f, trump) * 1.0

        if (sScore > maxScore) {
            maxIndex = i
            maxScore = sScore
        } else if (sScore == maxScore && Random.nextBoolean()) {
            maxIndex = i
            maxScore = sScore
        }
    }

    deal.sendAction(GameAction(
        type = ActionType.Play,
        playerIndex = player.index,
        cards = arrayListOf(playable[maxIndex]) as ArrayList<CardOrdered>
    ))
}
