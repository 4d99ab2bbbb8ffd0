/*
 * Scores hands and candidate cards for one bot seat with fixed heuristics, written as BotPlayer
 * extension functions. pickCard rates the hand plus an offered card with handValue and bestSuit,
 * and returns a suit ordinal or -1. playProbable reads the table and trump from
 * Game.instance.deal, scores each playable card with trickValue and sends one Play action for the
 * best one. trickValue needs knownCards to be current and takes player.hand.discards as the bot's
 * own cards.
 */
@file:JvmName("BotLogic")

package app.jallalor.ai

import app.multiplayer.ActionType
import app.multiplayer.Game
import app.multiplayer.GameAction
import cards.Card
import kotlin.random.Random

/**
 * Each trump adds 10, plus 25 for a Jack, 15 for a Nine or 5 for a One, and each off-suit One adds
 * 5. Then sumPoints is added, and constSake when both the trump King and Queen are held. Example:
 * trump Jack, King and Queen with an off-suit One give 35 + 10 + 10 + 5 = 60, then sumPoints, then
 * 20 more.
 */
fun BotPlayer.handValue(cards: ArrayList<OrderedCard>, trump: TrumpSuit): Double {
    val constNormal = 10.0
    val constSake = 20.0

    var sum = 0.0
    cards.forEach { c ->
        if (trump.matches(c.suit)) {
            sum += constNormal
            if (c.rank == Card.Rank.Jack) sum += 25.0
            else if (c.rank == Card.Rank.Nine) sum += 15.0
            else if (c.rank == Card.Rank.One) sum += 5.0
        } else {
            if (c.rank == Card.Rank.One) sum += 5.0
            else if (c.rank == Card.Rank.Ten) {
                // An off-suit Ten earns 2 only when countSuit finds more than one card of its suit
                // in the hand.
                if (OrderedCard.countSuit(cards as ArrayList<Card>, c.suit) > 1) sum += 2.0
            }
        }
    }

    var sum2 = sum + OrderedCard.sumPoints(cards, trump)
    var sek = 0
    cards.forEach { c ->
        if (c.suit == trump.toCardSuit() && (c.rank == Card.Rank.King || c.rank == Card.Rank.Queen)) sek++
    }

    if (sek == 2) sum2 += constSake

    return sum2
}

/**
 * Higher is better, because playProbable keeps the maximum. lastCards is the table so far with the
 * lead first, and the card two places from the end is treated as the partner's.
 */
fun BotPlayer.trickValue(lastCards: ArrayList<OrderedCard>, trick: OrderedCard, trump: TrumpSuit): Double {
    val contractTeam = (Game.instance.deal as MultiplayerGame).contractTeam
    val ownTeam = player.seat % 2
    // True when this seat's team (seat % 2) holds the contract.
    val isOdling = contractTeam == ownTeam  // we're pro or con ?

    val lastCard: OrderedCard       // first card of the trick
    var sum = 0.0
    var partnerWinning = false  // partner's card followed or ruffed and nothing on the table beats it
    var partnerSafe = true      // no known card of the led suit beats partner's card
    var canOverRuff = false
    var didFollow = false

    // get my remaining cards...
    val myCards = ArrayList<OrderedCard>()
    myCards.addAll(player.hand.discards as ArrayList<OrderedCard>)
    myCards.removeAll { trick == it }

    var amHighest = true // no known card of the same suit beats it
    for (c in knownCards) {
        if (c.suit == trick.suit && c.trumpStrength(trump) > trick.trumpStrength(trump)) {
            amHighest = false
            break
        }
    }

    if (lastCards.size > 0) {
        lastCard = lastCards[0]

        if (lastCards.size >= 2) {
            val ruffedCard = lastCards[lastCards.size - 2]

            partnerSafe = !(ruffedCard.suit == lastCard.suit
                    && knownCards.any { c -> c.suit == ruffedCard.suit && c.trumpStrength(trump) > ruffedCard.trumpStrength(trump) })
            val canRuff = trump.matches(ruffedCard.suit) || ruffedCard.suit == lastCard.suit
            val canUndercut = lastCards.any { c ->
                ((c.suit == ruffedCard.suit && c.trumpStrength(trump) > ruffedCard.trumpStrength(trump))
                        || (c.suit != ruffedCard.suit && trump.matches(c.suit)) )
            }
            partnerWinning = canRuff && !canUndercut
        }

        canOverRuff = trump.matches(trick.suit) || trick.suit == lastCard.suit
        didFollow = lastCards.all { c ->
            (c.suit != trick.suit || c.trumpStrength(trump) <= trick.trumpStrength(trump))
                    && (c.suit == trick.suit || !trump.matches(c.suit))
        }
        // The candidate must follow or trump, nothing on the table of its suit may be stronger,
        // and no trump of another suit may be on the table.
        val winsTrick = canOverRuff && didFollow

        // Ducking while partner wins adds the candidate's points. A card that loses, or that a
        // known card can beat, subtracts the table's points plus its own. A sure winner adds 50
        // plus its points. Example: a losing 10-point card with 20 points on the table scores -30.
        if ((partnerWinning && !amHighest && partnerSafe && !winsTrick)) {
            sum += trick.trumpPoints(trump)
        } else if (!amHighest || !winsTrick) {
            sum -= (OrderedCard.sumPoints(lastCards, trump) + trick.trumpPoints(trump))
        } else {
            sum += 50.0
            sum += trick.trumpPoints(trump)
        }
    } else {
        // we're first to throw
        val trumpCount = OrderedCard.countSuit(knownCards as ArrayList<Card>, trump.toCardSuit()!!)

        if (isOdling && trumpCount > 0) {
            if (trump.matches(trick.suit)) sum += 100.0
        } else if (trumpCount == 0) {
            if (trump.matches(trick.suit)) sum += -100.0
        }

        // A lead that is not highest scores the points left in hand plus 10 for each trump left,
        // so the lowest-point non-trump candidate scores best.
        if (amHighest) {
            sum += 100.0
            sum += trick.trumpPoints(trump)
        } else {
            myCards.forEach { c ->
                sum += c.trumpPoints(trump)
                if (trump.matches(c.suit)) sum += 10.0
            }
        }
    }

    return sum
}

/**
 * Every comparison is strict, so ties go to the later suit in the order Spade, Heart, Diamond,
 * Club. With sP = sH = 50 and the rest lower, Heart is returned.
 */
fun BotPlayer.bestSuit(sP: Double, sH: Double, sD: Double, sC: Double): Pair<Double, Int> {
    return if (sP > sH && sP > sD && sP > sC) Pair(sP, Card.Suit.Spade.ordinal)
    else if (sH > sD && sH > sC) Pair(sH, Card.Suit.Heart.ordinal)
    else if (sD > sC) Pair(sD, Card.Suit.Diamond.ordinal)
    else Pair(sC, Card.Suit.Club.ordinal)
}

/**
 * With round true, only the card's own suit is tried. Otherwise that suit is scored -1 so it
 * cannot win, and the best of the other three must exceed 120.
 */
fun BotPlayer.pickCard(card: OrderedCard, round: Boolean): Int {
    val cards = ArrayList<OrderedCard>()
    cards.addAll(player.hand.discards as ArrayList<OrderedCard>)
    cards.add(card)

    if (round) {
        if (handValue(cards, TrumpSuit.values()[card.suit.ordinal]) > 120) return card.suit.ordinal
    } else {
        val sP = if (card.suit == Card.Suit.Spade) -1.0 else handValue(cards, TrumpSuit.Spade)
        val sH = if (card.suit == Card.Suit.Heart) -1.0 else handValue(cards, TrumpSuit.Heart)
        val sD = if (card.suit == Card.Suit.Diamond) -1.0 else handValue(cards, TrumpSuit.Diamond)
        val sC = if (card.suit == Card.Suit.Club) -1.0 else handValue(cards, TrumpSuit.Club)

        val maxInfo = bestSuit(sP, sH, sD, sC)
        val maxVal = maxInfo.first
        val colorIndex = maxInfo.second

        if (maxVal > 120) return colorIndex
    }

    return -1
}

fun BotPlayer.playProbable(prob: Double) {
    val current = Game.instance.deal as MultiplayerGame
    val lastCards = ArrayList<OrderedCard>()
    lastCards.addAll(current.trickCards)

    val trump = current.trumpSuit ?: return

    val playable = playableCards(lastCards, trump)
    if (playable.size == 0) return

    var bestCardIndex: Int = 0
    var maxVal = -100000.0

    playable.forEachIndexed { i, c ->
        val d = trickValue(lastCards, c, trump) * 1.0
        if (d > maxVal) {
            maxVal = d
            bestCardIndex = i
        } else if (d == maxVal && Random.nextBoolean()) {
            maxVal = d
            bestCardIndex = i
        }
    }

    val sArr = arrayListOf(playable[bestCardIndex]) as ArrayList<Card>
    current.handleEvent(GameAction(ActionType.Play, player.seat, cards = sArr))
}
