package app.jallalor.state

import app.gameboard.CardOrdered
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameController
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * card1 wins over card2 if both share a suit and card1 ranks higher under this trump, or if card1
 * is trump and card2 is of another suit. An off-suit non-trump card never wins.
 */
private fun PlayerController.beats(card1: CardOrderedGame, card2: CardOrderedGame, trump: CardSuit): Boolean =
    (card1.suit == card2.suit && card1.getValue(trump) > card2.getValue(trump))
            || (trump.matchesSuit(card1.suit) && card2.suit != card1.suit)

/**
 * Heuristic strength of a hand for a given trump. Each trump adds 10, plus 25 for a Jack, 15 for a
 * Nine or 5 for a One. An off-trump One adds 5, and an off-trump Ten adds 2 when that suit holds
 * at least two cards. The card points come on top.
 */
fun handPoints(cards: ArrayList<CardOrdered>, trump: CardSuit): Double {
    var points: Double = 0.0

    for (card in cards) {
        if (trump.matchesSuit(card.suit)) {
            points += 10
            if (card.rank == CardOrdered.Rank.Jack) points += 25
            else if (card.rank == CardOrdered.Rank.Nine) points += 15
            else if (card.rank == CardOrdered.Rank.One) points += 5
        } else {
            if (card.rank == CardOrdered.Rank.One) points += 5
            else if (card.rank == CardOrdered.Rank.Ten && CardOrderedGame.countSuit(cards, card.suit) > 1) points += 2
        }
    }

    points += CardOrderedGame.sumPoints(cards as ArrayList<CardOrderedGame>, trump)

    var nbQueenKing = 0
    // With one card per rank and suit, a count of 2 means both King and Queen of trump are held.
    // When toColor() is null no card matches, and no bonus is added.
    for (card in cards) if (card.suit == trump.toColor()) {
        if (card.rank == CardOrdered.Rank.King || card.rank == CardOrdered.Rank.Queen) {
            nbQueenKing++
        }
    }

    if (nbQueenKing == 2) { points += 20 }

    return points
}

/**
 * Each possible card of an opponent is weighted 1 / (1 + number of other opponents who may also
 * hold it). A card three opponents could hold gets 1/3. The weights stay index-aligned with
 * possibleCards, because possibleCardsProba[index] is read against possibleCards[index].
 */
private fun PlayerController.updateCardProbabilities() {
    for (player in opponents) {
        val weights = ArrayList<Double>()

        for (card in player.possibleCards) {
            var sum: Double = 1.0

            for (otherPlayer in opponents) {
                if (player != otherPlayer && otherPlayer.possibleCards.contains(card)) {
                    sum++
                }
            }
            weights.add(1 / sum)
        }

        player.possibleCardsProba = weights
    }
}

private fun PlayerController.scoreTrickPlay(
    cards: ArrayList<CardOrderedGame>,
    trump: CardSuit,
    nbCardsToBePlayed: Int,
    askedColor: CardOrdered.Suit?): Double {

    var otherHas: Int = 0
    var ennemyHasAtout: Boolean = false
    for (otherPlayer in opponents) {
        // Seats +1 and +3 are the opposing team. The partner at +2 is never counted here.
        if (otherPlayer.seat == (player.seat + 1) % 4 || otherPlayer.seat == (player.seat + 3) % 4) {
            if (trump.isSuit()) {
                if (CardOrderedGame.countSuit(otherPlayer.possibleCards as ArrayList<CardOrdered>, trump.toColor()!!) > 0 ) {
                    ennemyHasAtout = true
                    otherHas = CardOrderedGame.countSuit(otherPlayer.possibleCards as ArrayList<CardOrdered>, trump.toColor()!!)
                }
            }
        }
    }

    var points: Double = 0.0
    for (card in cards) {
        var higherCardsPlayed = 0
        var lowerCardsPlayed = 0
        // Compute stats from known cards
        for (knownCard in knownCards) {
            if (knownCard.suit == card.suit) {
                if (knownCard.getValue(trump) > card.getValue(trump)) {
                    higherCardsPlayed++
                } else {
                    lowerCardsPlayed++
                }
            }
        }

        var playChances: Double = 1.0
        if (higherCardsPlayed == 0) {
            if (!trump.matchesSuit(card.suit) && ennemyHasAtout) {
                // Les ennemies ont proablement plus d'atout
                playChances = min(1.0, lowerCardsPlayed / 5.toDouble())
            }
            points += (card.getTrumpPoints(trump) + 5) * playChances
            if (trump.matchesSuit(card.suit)) {
                // Carte d'atout non joué
                points += 20
            }
        } else  {
            if (higherCardsPlayed == 1 && lowerCardsPlayed > 3) {
                // Check if going to have double or triple
                if (CardOrderedGame.countSuit(cards as ArrayList<CardOrdered>, card.suit) > 1) {
                    if (!trump.matchesSuit(card.suit) && ennemyHasAtout) {
                        lowerCardsPlayed -= 2 // on va forcer un peu
                        playChances = min(1.0, lowerCardsPlayed / 5.toDouble())
                    }
                    points += (card.getTrumpPoints(trump) + 5) * playChances
                    // Atout non joué
                    if (trump.matchesSuit(card.suit)) {
                        points += 10
                    }
                } else {
                    if (nbCardsToBePlayed > 0 && card.suit == askedColor) {
                        // Probability that the asked color is declared
                        val proba: Double = 0.3 * nbCardsToBePlayed

                        if (!trump.matchesSuit(card.suit) && ennemyHasAtout) {
                            lowerCardsPlayed++ // on va forcer un peu
                            playChances = min(1.0, (lowerCardsPlayed - nbCardsToBePlayed) / 4.toDouble())
                        }

                        points += (card.getTrumpPoints(trump) + 5) * playChances * proba

                        // Atout non joué
                        if (trump.matchesSuit(card.suit)) {
                            points += 10 // si on aurait pas le droit de jouer un atout il ne faudrait
                            // pas peser dessus
                        }
                    }
                }
            } else if (higherCardsPlayed > 0 && CardOrderedGame.countSuit(cards as ArrayList<CardOrdered>, card.suit) == 1) {
                // On a une carte seule dans sa couleur et des cartes superieures sont déjà jouées
                // Il faut la jouer pour diminuer les points si on n'a pas d'autre choix
                points -= card.getTrumpPoints(trump) * higherCardsPlayed / max(1.0, nbCardsToBePlayed.toDouble())
            }
        }
    }

    return points
}

/**
 * Used when leading, so lastCards is empty and no seat has played yet.
 */
private fun PlayerController.scoreCardCautious(
    lastCards: ArrayList<CardOrderedGame>,
    card: CardOrderedGame,
    trump: CardSuit): Double {
    // We are the first player to play this turn

    // Algo:
    // - Calculate chances of every player to play each card
    // - Favorite the players opposite to us and see how may points did we drawn

    val cards = ArrayList<CardOrderedGame>()
    // The hand is copied and the candidate removed, so scoreTrickPlay values what would be left
    // after playing it. removeAll drops every equal entry.
    cards.addAll(player.table.cards as ArrayList<CardOrderedGame>)
    val ourSeat = player.seat
    cards.removeAll {i -> i == card}

    var goingToPlay = 0
    for (knownCard in knownCards) {
        if (knownCard.suit == card.suit) {
            if (knownCard.getValue(trump) > card.getValue(trump)) {
                goingToPlay++
            }
        }
    }

    val managed: Boolean = goingToPlay == 0

    // Compute chances of other player
    var dangerSeats = ArrayList<Int>()

    for (i in 0..(lastCards.size-1)) {
        // Seat of the player who played lastCards[i]. With ourSeat 0 and two cards played: i=0
        // gives (4-2+0)%4 = 2 and i=1 gives 3, so the latest card belongs to the seat just before
        // ours. The +4 keeps the value non-negative before the modulo.
        dangerSeats.add((4 - (lastCards.size - i) + ourSeat) % 4)
    }

    val multiVariateProbability =
        estimateWinProbabilities(lastCards, card, dangerSeats, trump)

    // Important stat
    val alliedSeat = (ourSeat + 2) % 4 // allied
    val leftSeat = (ourSeat + 1) % 4 // enemy
    val rightSeat = (ourSeat + 3) % 4 // enemy

    // Check if enemies have trumps
    var enemyHaveAtout = 0

    // Check allied player position and enemies
    var alliedPlayer = opponents[0]
    for (opponent in opponents) {
        if (trump.isSuit()) {
            if (opponent.seat == leftSeat || opponent.seat == rightSeat) {
                enemyHaveAtout += CardOrderedGame.countSuit(opponent.possibleCards as ArrayList<CardOrdered>, trump.toColor()!!)
            }
        }
        if (opponent.seat == alliedSeat) {
            alliedPlayer = opponent
        }
    }

    // Safe base offset, for risk reduction
    var calculSum: Double = 1000.0 + scoreTrickPlay(cards, trump, 3, card.suit)

    // Best play
    if (alliedPlayer.currentWinner?.suit == card.suit) {
        // allied has a chance to make double
        calculSum += 50
    }

    // See if we can protect a weak color to have a shot at atout color
    for (cardMe in cards) {
        if (cardMe.suit == card.suit) {
            var bestCardExists = false
            // Check if a higher card of this suit is known
            for (cardMas in knownCards) {
                if (cardMas.suit == cardMe.suit && cardMas.getValue(trump) > cardMe.getValue(trump)) {
                    bestCardExists = true
                    break
                }
            }
        }
    }

    if (trump.toColor() != null && enemyHaveAtout > 0) {
        if (card.suit == trump.toColor()!!) {
            // Check if we can manage to take every card
            // Compute higher card played in atout
            var higherThanCard = 0
            for (knownCard in knownCards) {
                if (knownCard.suit == card.suit) {
                    if (knownCard.getValue(trump) > card.getValue(trump)) {
                        higherThanCard++
                        break
                    }
                }
            }

            if (higherThanCard == 0) {
                // Managing to keep every atout card
                calculSum += 200
                // A card worth 20 trump points adds 200 + 180 + 10 = 390.
                calculSum += 9 * card.getTrumpPoints(trump) + 10
            } else {
                calculSum += 200
                if (higherThanCard == 1) {
                    // Managing to keep only this atout card
                    calculSum -= card.getTrumpPoints(trump)
                } else {
                    // Unlikely to make any card
                    calculSum -= higherThanCard * 10
                    calculSum += 20
                }
            }
        }
    } else if (trump.toColor() != null && enemyHaveAtout == 0) {
        if (card.suit == trump.toColor()!!) {
            // Leading trump when no enemy can still hold one is heavily discouraged.
            calculSum += - 500
        }
    }


    // Maybe discard atout color
    if (trump.isSuit()) {
        if (managed) {
            calculSum += 10 * card.getTrumpPoints(trump)
        } else {
            var differenceBestScore: Double = 0.0
            // The result is P(us) + P(ally) - P(left) - P(right). With 0.5, 0.2, 0.2 and 0.1 this
            // is 0.4, which is then multiplied by ten times the card's points.
            differenceBestScore += multiVariateProbability[ourSeat]
            differenceBestScore += 1 * multiVariateProbability[alliedSeat]
            differenceBestScore -= 1 * multiVariateProbability[leftSeat]
            differenceBestScore -= 1 * multiVariateProbability[rightSeat]

            calculSum += 10 * card.getTrumpPoints(trump) * differenceBestScore

            if (CardOrderedGame.countSuit(knownCards as ArrayList<CardOrdered>, card.suit) < 3 && enemyHaveAtout > 0) {
                calculSum += 10 - card.getTrumpPoints(trump)
            }
        }
    }

    // If our team's chance is below 0.7, the enemies' share of the card's points is subtracted. At
    // 0.4 the deduction is 0.6 × points.
    if (multiVariateProbability[ourSeat] + multiVariateProbability[alliedSeat] < 0.7) {
        calculSum -= card.getTrumpPoints(trump) * (1 - multiVariateProbability[ourSeat] - multiVariateProbability[alliedSeat])
    }

    return calculSum
}

private fun PlayerController.scoreCardAggressive(
    lastCards: ArrayList<CardOrderedGame>,
    card: CardOrderedGame,
    trump: CardSuit): Double {
    // We are the first player to play this turn

    // Algo:
    // - Calculate chances of every player to play each card
    // - Favorite the players opposite to us and see how may points did we drawn

    val cards = ArrayList<CardOrderedGame>()
    cards.addAll(player.table.cards as ArrayList<CardOrderedGame>)
    val ourSeat = player.seat
    cards.removeAll {i -> i == card}

    var goingToPlay = 0
    for (knownCard in knownCards) {
        if (knownCard.suit == card.suit) {
            if (knownCard.getValue(trump) > card.getValue(trump)) {
                goingToPlay++
            }
        }
    }

    val managed: Boolean = goingToPlay == 0

    // Compute chances of other player
    var dangerSeats = ArrayList<Int>()

    for (i in 0..(lastCards.size-1)) {
        dangerSeats.add((4 - (lastCards.size - i) + ourSeat) % 4)
    }

    val multiVariateProbability =
        estimateWinProbabilities(lastCards, card, dangerSeats, trump)

    // Important stat
    val alliedSeat = (ourSeat + 2) % 4 // allied
    val leftSeat = (ourSeat + 1) % 4 // enemy
    val rightSeat = (ourSeat + 3) % 4 // enemy

    // Check if enemies have trumps
    var enemyHaveAtout = 0

    // Check allied player position and enemies
    var alliedPlayer = opponents[0]
    for (opponent in opponents) {
        if (trump.isSuit()) {
            if (opponent.seat == leftSeat || opponent.seat == rightSeat) {
                enemyHaveAtout += CardOrderedGame.countSuit(opponent.possibleCards as ArrayList<CardOrdered>, trump.toColor()!!)
            }
        }
        if (opponent.seat == alliedSeat) {
            alliedPlayer = opponent
        }
    }

    // Safe base offset, for risk reduction
    var calculSum: Double = 1000.0 + scoreTrickPlay(cards, trump, 3, card.suit)

    // Best play
    if (alliedPlayer.currentWinner?.suit == card.suit) {
        // allied has a chance to make double
        calculSum += 50
    }


    // See if we can protect a weak color to have a shot at atout color
    for (cardMe in cards) {
        if (cardMe.suit == card.suit) {
            var bestCardExists = false
            // Check if a higher card of this suit is known
            for (cardMas in knownCards) {
                if (cardMas.suit == cardMe.suit && cardMas.getValue(trump) > cardMe.getValue(trump)) {
                    bestCardExists = true
                    break
                }
            }
        }
    }

    // Unlike the cautious variant, this block does not check that the led card is a trump. It
    // compares enemy possible trumps with the trumps we keep after this play.
    if (trump.toColor() != null && enemyHaveAtout > 0 && enemyHaveAtout < CardOrderedGame.countSuit(cards as ArrayList<CardOrdered>, trump.toColor()!!)) {
        // Check if we can manage to take every card
        // Compute higher card played in atout
        var higherThanCard = false
        for (knownCard in knownCards) {
            if (knownCard.suit == card.suit) {
                if (knownCard.getValue(trump) > card.getValue(trump)) {
                    higherThanCard = true
                    break
                }
            }
        }

        calculSum += 100
        if (!higherThanCard) {
            // Managing to keep every atout card
            calculSum += (card.getTrumpPoints(trump) + 10)
        } else {
            // Unlikely to make any card
            calculSum -= 200
        }
    } else if (trump.toColor() != null && enemyHaveAtout == 0) {
        if (card.suit == trump.toColor()!!) {
            calculSum += - 200
        }
    }


    // Maybe discard atout color
    if (trump.isSuit()) {
        if (managed) {
            calculSum += 10 * card.getTrumpPoints(trump)
        } else {
            var differenceBestScore: Double = 0.0
            differenceBestScore += multiVariateProbability[ourSeat]
            differenceBestScore += 1 * multiVariateProbability[alliedSeat]
            differenceBestScore -= 1 * multiVariateProbability[leftSeat]
            differenceBestScore -= 1 * multiVariateProbability[rightSeat]

            calculSum += 10 * card.getTrumpPoints(trump) * differenceBestScore

            if (CardOrderedGame.countSuit(knownCards as ArrayList<CardOrdered>, card.suit) < 3 && enemyHaveAtout > 0) {
                calculSum += 10 - card.getTrumpPoints(trump)
            }
        }
    }

    if (multiVariateProbability[ourSeat] + multiVariateProbability[alliedSeat] < 0.7) {
        calculSum -= card.getTrumpPoints(trump) * (1 - multiVariateProbability[ourSeat] - multiVariateProbability[alliedSeat])
    }

    return calculSum
}

/**
 * The dispatch checks declarerTeam against our team (seat % 2). The switch to the aggressive or
 * late scoring happens when that check fails, trumps appear among the known cards, and we hold no
 * more trumps than that count. With no card played yet we are leading.
 */
fun PlayerController.scoreCard(lastCards: ArrayList<CardOrderedGame>, trick: CardOrderedGame, trump: CardSuit): Double {
    // Compute double chances
    val game = GameController.instance.deal as GameDeal

    val enemiesAreOne = (game.declarerTeam == (player.seat % 2))

    var enemiesAtoutLeft = 0
    if (trump.isSuit()) {
        // This counts trumps among knownCards, not in the opponents' possible hands.
        enemiesAtoutLeft = CardOrderedGame.countSuit(knownCards as ArrayList<CardOrdered>, trump.toColor()!!)
    }

    var ourAtoutLeft = 0
    if (trump.isSuit()) {
        ourAtoutLeft = CardOrderedGame.countSuit(player.table.cards, trump.toColor()!!)
    }

    if (!enemiesAreOne && enemiesAtoutLeft > 0 && ourAtoutLeft <= enemiesAtoutLeft) {
        // Enemy has more than anything than we have ! (or might have)

        if (lastCards.size == 0) {
            return scoreCardAggressive(lastCards, trick, trump)
        } else {
            return scoreFollowCardLate(lastCards, trick, trump)
        }
    } else {
        if (lastCards.size == 0) {
            return scoreCardCautious(lastCards, trick, trump)
        } else {
            return scoreFollowCard(lastCards, trick, trump)
        }
    }
}

private fun PlayerController.scoreFollowCard(
    lastCards: ArrayList<CardOrderedGame>,
    card: CardOrderedGame,
    trump: CardSuit): Double {

    if (lastCards.size == 0) {
        // We are the first
        return 0.0
    }
    val firstCard = lastCards[0]
    val cards = ArrayList<CardOrderedGame>()
    cards.addAll(player.table.cards as ArrayList<CardOrderedGame>)
    val ourSeat = player.seat

    // Points of the trick once this card is played
    val trickPoints = CardOrderedGame.sumPoints(lastCards, trump) + card.getTrumpPoints(trump)

    cards.removeAll {i -> i == card}

    // Compute higher played card and lowe :) than the card
    var higherCardsPlayed = 0
    var lowerCardsPlayed = 0
    for (knownCard in knownCards) {
        if (knownCard.suit == card.suit) {
            if (knownCard.getValue(trump) > card.getValue(trump)) {
                higherCardsPlayed++
            } else {
                lowerCardsPlayed++
            }
        }
    }
    val noHighCard = (higherCardsPlayed == 0)

    var dangerSeats = ArrayList<Int>()

    for (i in 0..(lastCards.size-1)) {
        dangerSeats.add((4 - (lastCards.size - i) + ourSeat) % 4)
    }

    // One estimate is without our card, to see whether later seats can take the trick, and one is
    // with our card played.
    val multiVariateProbability =
        estimateWinProbabilities(lastCards, null, dangerSeats, trump)

    val multiVariateProbabilityPlayed =
        estimateWinProbabilities(lastCards, card, dangerSeats, trump)

    // Important stat
    val alliedSeat = (ourSeat + 2) % 4 // allied
    val leftSeat = (ourSeat + 1) % 4 // enemy
    val rightSeat = (ourSeat + 3) % 4 // enemy

    var alliedPlayer = opponents[0] // get cards

    for (opponent in opponents) {
        if (trump.isSuit()) {
            if (opponent.seat == leftSeat || opponent.seat == rightSeat) {
                CardOrderedGame.countSuit(opponent.possibleCards as ArrayList<CardOrdered>, trump.toColor()!!)
            }
        }
        if (opponent.seat == alliedSeat) {
            alliedPlayer = opponent
        }
    }

    // 3 - lastCards.size is the number of cards still to come after ours. One card played gives 2.
    var calculSum: Double = 1000.0 + scoreTrickPlay(cards, trump, 3 - lastCards.size, firstCard.suit)

    // This is true when we play last, after three cards.
    val allItIsLeft = (3 - lastCards.size == 0)

    val cardIsLegal = isTrickLegal(lastCards, firstCard, card)

    // Check the card played before the last one
    val mightGetCut = if (lastCards.size >= 2) {
        isTrickLegal(lastCards, firstCard, lastCards[lastCards.size-2])
    } else {
        false
    }

    val partnerSetNourDouble = multiVariateProbabilityPlayed[alliedSeat] + multiVariateProbabilityPlayed[ourSeat]
    val ennemiesSetsDouble = multiVariateProbabilityPlayed[leftSeat] + multiVariateProbabilityPlayed[rightSeat]

    // Unless our side leads by at least 0.1, a further 0.25 is taken off. Ours 0.45 and enemies
    // 0.4 give 0.05 - 0.25 = -0.2.
    val diffMultiVariate = if (partnerSetNourDouble < ennemiesSetsDouble + 0.1) {
        partnerSetNourDouble - ennemiesSetsDouble - 0.25 // Partner must be reactive
    } else {
        partnerSetNourDouble - ennemiesSetsDouble
    }

    // Switch between cutting and following
    if (mightGetCut && multiVariateProbability[rightSeat] < 0.1 &&  multiVariateProbability[leftSeat] < 0.1) {
        // Nobody have the same color card after us
        // Evaluate chances of success depending on counting
        if (!cardIsLegal) {
            return calculSum + trickPoints * diffMultiVariate
        }

        // The penalty is 100 when the enemies are at 0 and 50 when they are at 1.
        calculSum -= 50 * (2 - ennemiesSetsDouble) // 100 drop double
        if (!noHighCard) {
            return calculSum
        }
        return calculSum - 50
    }

    // Base points
    var subCalculSum: Double = calculSum + trickPoints * diffMultiVariate

    if (mightGetCut && trump.matchesSuit(card.suit) && card.suit != firstCard.suit) {
        subCalculSum -= 100
    }

    if (allItIsLeft) {
        return subCalculSum
    }

    if (!cardIsLegal) {
        // An illegal card loses four times the trick's points on top of the base.
        return subCalculSum - trickPoints * 4.0
    }

    // This implementation is only for followers
    if (noHighCard) {
        if (trump.matchesSuit(card.suit) && card.suit != firstCard.suit) {
            // A Jack, Nine or One of trump is kept unadjusted when we can still win with it.
            if (card.rank == CardOrdered.Rank.Jack || card.rank == CardOrdered.Rank.Nine || card.rank == CardOrdered.Rank.One) {
                // We kept a very good card, we aim at the double now
                return subCalculSum // no adjustement to do
            } else {
                return subCalculSum + (card.getTrumpPoints(trump) + 5) * diffMultiVariate
            }
        } else {
            subCalculSum += (card.getTrumpPoints(trump) + 5) * diffMultiVariate
            if (card.suit != firstCard.suit) {
                return subCalculSum
            }
            return subCalculSum + 2 * diffMultiVariate
        }
    } else {
        if (lowerCardsPlayed + higherCardsPlayed < 5) {
            // Much chances to get cut in a mid game cutting session, the higher my drawing is, the higher the chance
            return subCalculSum - higherCardsPlayed * card.getTrumpPoints(trump)
        } else {
            return subCalculSum - 0.5 * card.getTrumpPoints(trump)
        }
    }
}


/**
 * This differs from scoreFollowCard in the cut branch. The drop penalty applies only to a legal
 * card with no enemy trump left, and cutting with a trump always costs 100. There is no special
 * case for high trumps.
 */
private fun PlayerController.scoreFollowCardLate(
    lastCards: ArrayList<CardOrderedGame>,
    card: CardOrderedGame,
    trump: CardSuit): Double {

    if (lastCards.size == 0) {
        // We are the first
        return 0.0
    }
    val firstCard = lastCards[0]
    val cards = ArrayList<CardOrderedGame>()
    cards.addAll(player.table.cards as ArrayList<CardOrderedGame>)
    val ourSeat = player.seat

    // Points of the trick once this card is played
    val trickPoints = CardOrderedGame.sumPoints(lastCards, trump) + card.getTrumpPoints(trump)

    cards.removeAll {i -> i == card}

    // Compute higher played card and lowe :) than the card
    var higherCardsPlayed = 0
    var lowerCardsPlayed = 0
    for (knownCard in knownCards) {
        if (knownCard.suit == card.suit) {
            if (knownCard.getValue(trump) > card.getValue(trump)) {
                higherCardsPlayed++
            } else {
                lowerCardsPlayed++
            }
        }
    }
    val noHighCard = (higherCardsPlayed == 0)

    var dangerSeats = ArrayList<Int>()

    for (i in 0..(lastCards.size-1)) {
        dangerSeats.add((4 - (lastCards.size - i) + ourSeat) % 4)
    }

    val multiVariateProbability =
        estimateWinProbabilities(lastCards, null, dangerSeats, trump)

    val multiVariateProbabilityPlayed =
        estimateWinProbabilities(lastCards, card, dangerSeats, trump)

    // Important stat
    val alliedSeat = (ourSeat + 2) % 4 // allied
    val leftSeat = (ourSeat + 1) % 4 // enemy
    val rightSeat = (ourSeat + 3) % 4 // enemy

    var alliedPlayer = opponents[0] // get cards

    // Check if enemies have trumps
    var enemyHaveAtout = 0

    // Check allied player position and enemies
    for (opponent in opponents) {
        if (trump.isSuit()) {
            if (opponent.seat == leftSeat || opponent.seat == rightSeat) {
                enemyHaveAtout += CardOrderedGame.countSuit(opponent.possibleCards as ArrayList<CardOrdered>, trump.toColor()!!)
            }
        }
        if (opponent.seat == alliedSeat) {
            alliedPlayer = opponent
        }
    }

    val calculSum: Double = 1000.0 + scoreTrickPlay(cards, trump, 3 - lastCards.size, firstCard.suit)

    val allItIsLeft = (3 - lastCards.size == 0)

    val cardIsLegal = isTrickLegal(lastCards, firstCard, card)

    // Check the card played before the last one
    val mightGetCut = if (lastCards.size >= 2) {
        isTrickLegal(lastCards, firstCard, lastCards[lastCards.size-2])
    } else {
        false
    }

    val partnerSetNotOurDouble = multiVariateProbabilityPlayed[alliedSeat] + multiVariateProbabilityPlayed[ourSeat]
    val ennemiesSetsDouble = multiVariateProbabilityPlayed[leftSeat] + multiVariateProbabilityPlayed[rightSeat]

    val diffMultiVariate = if (partnerSetNotOurDouble < ennemiesSetsDouble + 0.1) {
        partnerSetNotOurDouble - ennemiesSetsDouble - 0.25 // Partner must be reactive
    } else {
        partnerSetNotOurDouble - ennemiesSetsDouble
    }

    // Switch between cutting and following
    if (mightGetCut && multiVariateProbability[rightSeat] < 0.1 &&  multiVariateProbability[leftSeat] < 0.1) {
        // Return for double from us
        var cutSum: Double
        if (cardIsLegal && (enemyHaveAtout == 0)) {
            cutSum = calculSum - 50 * (2 - ennemiesSetsDouble)
        } else {
            cutSum = calculSum + trickPoints * diffMultiVariate
        }
        // Cutting with a trump card costs it
        if (trump.matchesSuit(card.suit) && card.suit != firstCard.suit) {
            cutSum -= 100
        }
        return cutSum
    }

    // Base points
    var subCalculSum: Double = calculSum + trickPoints * diffMultiVariate

    if (mightGetCut && trump.matchesSuit(card.suit) && card.suit != firstCard.suit) {
        subCalculSum -= 100
    }

    if (allItIsLeft) {
        return subCalculSum
    }

    if (!cardIsLegal) {
        return subCalculSum - trickPoints * 4.0
    }

    // This implementation is only for followers
    if (noHighCard) {
        subCalculSum += (card.getTrumpPoints(trump) + 5.0) * diffMultiVariate
        if (card.suit == firstCard.suit) {
            subCalculSum += 2 * diffMultiVariate
        }
        return subCalculSum
    } else {
        if (lowerCardsPlayed + higherCardsPlayed < 5) {
            return subCalculSum - higherCardsPlayed * card.getTrumpPoints(trump)
        } else {
            return subCalculSum - 0.5 * card.getTrumpPoints(trump)
        }
    }
}

/**
 * Returns one winning probability per seat, 0..3. When lastCards is empty and trick is null, every
 * seat gets 0.25. The reference suit is taken from the first card in lastCards, or from trick
 * when nothing has been played.
 */
fun PlayerController.estimateWinProbabilities(
    lastCards: ArrayList<CardOrderedGame>,
    trick: CardOrderedGame?,
    playedIndex: ArrayList<Int>,
    trump: CardSuit) : DoubleArray {

    // Determine wins of ennemy using discordances

    val firstCard = if (lastCards.size == 0) {
        trick
    } else {
        lastCards.firstOrNull()
    } ?: return arrayOf(0.25, 0.25, 0.25, 0.25).toDoubleArray()

    var chances = arrayOf(0.0, 0.0, 0.0, 0.0).toDoubleArray()

    // Compute winning card
    var winningCard = firstCard

    for (card in lastCards) {
        if (beats(card, winningCard, trump)) {
            winningCard = card
        }
    }

    if (trick != null && beats(trick, winningCard, trump)) {
        winningCard = trick
    }

    // Confirmed card / player where discarding observed

    for (playedOrder in 0..playedIndex.size - 1) {
        val playedId = playedIndex[playedOrder]
        val knownCard = lastCards[playedOrder]
        chances[playedId] = if (knownCard == winningCard) {
            1.toDouble()
        } else {
            0.toDouble()
        }
    }

    chances[player.seat] = if (trick == winningCard) {
        1.toDouble()
    } else {
        0.toDouble()
    }

    // With three seats already played, every seat is settled, and the array is returned without
    // normalization.
    if (playedIndex.size >= 3) {
        return chances
    }

    val atoutPlayed: Boolean = (winningCard.suit != firstCard.suit)

    var alreadyTestedProbabilities: Double = 0.0

    for (opponent in opponents) {

        if (playedIndex.contains(opponent.seat)) {
            continue
        }

        var probaHigherCard: Double = 0.0
        var probaAtout: Double = 0.0
        var probaSamecolor: Double = 0.0

        // Evaluer les differentes possibilités! :D

        for (index in 0..opponent.possibleCards.size-1) {
            val opCard = opponent.possibleCards[index]
            if (opCard.suit == firstCard.suit) {
                if (opCard.getValue(trump) > winningCard.getValue(trump)) {
                    // p += (1 - p) * w accumulates 1 - Π(1 - w), the chance of holding at least
                    // one such card if cards are independent. Two cards weighted 0.5 each give
                    // 0.5, then 0.75.
                    probaHigherCard += (1.0 - probaHigherCard) * opponent.possibleCardsProba[index]
                } else {
                    probaSamecolor += (1.0 - probaSamecolor) * opponent.possibleCardsProba[index]
                }
            } else {
                if (trump.matchesSuit(opCard.suit)) {
                    probaAtout += (1.0 - probaAtout) * opponent.possibleCardsProba[index]
                }
            }
        }

        if (atoutPlayed) {
            chances[opponent.seat] = probaAtout * max(0.0, 1.0 - (probaSamecolor + probaHigherCard))
        } else {
            if (probaHigherCard > 0.0) {
                chances[opponent.seat] = probaHigherCard
            } else {
                chances[opponent.seat] = probaAtout * (1.0 - probaSamecolor)
            }
        }

        alreadyTestedProbabilities += chances[opponent.seat]
    }

    var sumProba = 0.0
    for (i in 0..3) {
        // Not that much bets for player having played before or next players
        if (playedIndex.contains(i) || i == player.seat) {
            // Settled seats (already played, and ours) only keep the probability mass the
            // remaining opponents leave. If those opponents total 0.3, these seats are multiplied
            // by 0.7. The factor is floored at 0.
            chances[i] = chances[i] * max(1.0 - alreadyTestedProbabilities, 0.0)
        }
        sumProba += chances[i]
    }

    // Normalize
    if (sumProba > 0) {
        for (i in 0..3) {
            chances[i] /= sumProba
        }
    }

    return chances
}

/**
 * Bid decision: the offered card is added to the hand before valuing it. Returns a suit ordinal to
 * take, or -1 to pass.
 */
fun PlayerController.chooseCard(card: CardOrderedGame, first: Boolean) : Int {
    val cards = ArrayList<CardOrdered>()
    cards.addAll(player.table.cards as ArrayList<CardOrderedGame>)
    cards.add(card)
    // Select best atout
    val game = GameController.instance.deal as GameDeal
    val totalScores = game.totalScores

    // Trailing by more than 50 lowers the effective threshold by 10. For example, 112 points while
    // behind by 60 gives 122 > 120, so the bid is taken.
    val aggressiveness = if (totalScores[player.seat%2] < totalScores[(player.seat+1)%2] - 50) {
        10.0
    } else {
        0.0
    }

    // No need of specific color
    if (first) {
        // This relies on CardSuit listing the four suits in the same order as CardOrdered.Suit.
        val bestPoints = handPoints(cards, CardSuit.values()[card.suit.ordinal])
        if (bestPoints + aggressiveness > 120) {
            return card.suit.ordinal
        }
    } else {
        // In the second round the offered card's suit is excluded by scoring it -1.
        val (bestPoints, bestAtout) = pickBestSuit(
            (if (card.suit == CardOrdered.Suit.Spade) { -1.0 } else { handPoints(cards, CardSuit.Spade) }),
            (if (card.suit == CardOrdered.Suit.Heart) { -1.0 } else { handPoints(cards, CardSuit.Heart) }),
            (if (card.suit == CardOrdered.Suit.Diamond) { -1.0 } else { handPoints(cards, CardSuit.Diamond)}),
            (if (card.suit == CardOrdered.Suit.Club) { -1.0 } else { handPoints(cards, CardSuit.Club)}),
        )
        if (bestPoints + aggressiveness > 120) {
            return bestAtout
        }
    }

    return -1
}

fun PlayerController.playBestCard() {
    val game = GameController.instance.deal as GameDeal

    // No play is made until a trump is set.
    val trump: CardSuit = game.trump ?: return

    // Only play cards that are allowed by the rule
    val cards = ArrayList<CardOrderedGame>()
    cards.addAll(game.cards)
    val possibleTrick = updateCardProbabilitiesAndPlayable(cards, trump)

    // When nothing is playable, no action is sent.
    if (possibleTrick.size == 0) {
        return
    }

    // Weights are recomputed before any scoring, because estimateWinProbabilities reads
    // possibleCardsProba by index.
    updateCardProbabilities()

    var bestCard: Int = 0

    if (possibleTrick.size > 1) {
        val nbPlayable = possibleTrick.size
        // The starting value is low enough that the first candidate is always taken.
        var bestScore = -100000.0
        for (i in 0..(nbPlayable-1)) {
            val score = scoreCard(cards, possibleTrick[i], trump)
            // Ties are settled by a coin flip for each later candidate, so among equal scores the
            // later ones are favored.
            if (score > bestScore
                || (score == bestScore && Random.nextBoolean())
            ) {
                bestCard = i
                bestScore = score
            }
        }
    } else {
        bestCard = 0
    }

    game.handleEvent(GameAction(ActionType.Play, seat = player.seat, cards = arrayListOf(possibleTrick[bestCard]) as ArrayList<CardOrdered>))
}
