package app.jallalor.ai

import app.multiplayer.ActionType
import app.multiplayer.Game
import app.multiplayer.GameAction
import cards.Card
import cards.Card.Rank
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * card1 beats card2 only if both share a suit and card1 ranks higher in the trump ordering, or if
 * card1 is trump and card2 is not. Two cards of different non-trump suits never beat each other,
 * so the card already held as strongest stays strongest.
 */
private fun beats(botPlayer: BotPlayer, card1: OrderedCard, card2: OrderedCard, trump: TrumpSuit): Boolean {
    return (card1.suit == card2.suit &&
           card1.trumpStrength(trump) > card2.trumpStrength(trump)) ||
           (trump.matches(card1.suit) && card2.suit != card1.suit)
}

/**
 * Sums bonuses for holding cards under the given trump. For example, a trump Jack adds 10 + 25
 * before the sumPoints total is added.
 */
fun handPoints(cards : ArrayList<Card>, trump: TrumpSuit) : Double {
    var points = 0.0;
    cards.forEach {
        if (trump.matches(it.suit)) {
            points += 10;
            when (it.rank) {
                Rank.One -> { points += 5 }
                Rank.Jack -> { points += 25 }
                Rank.Nine -> { points += 15 }
                else -> {}
            }
        } else {
            when (it.rank) {
                Rank.One -> { points += 5 }
                Rank.Ten -> {
                    // countSuit includes this Ten, so the bonus needs at least one other card of
                    // its suit.
                    if (OrderedCard.countSuit(cards, it.suit) > 1) {
                        points += 2
                    }
                }
                else -> {}
            }
        }
    }
    // This cast is unchecked, so callers must pass a list whose elements are OrderedCard.
    val trumpRankPoints = OrderedCard.sumPoints(cards as ArrayList<OrderedCard>, trump);
    points += trumpRankPoints;
    var trumpKingQueen = 0;
    cards.forEach {
        if (it.suit == trump.toCardSuit() && (it.rank == Rank.King || it.rank == Rank.Queen)) {
            trumpKingQueen += 1
        }
    }
    // The 20 is added only when exactly two trump King/Queen cards are counted.
    if (trumpKingQueen == 2) {
        points += 20
    }
    return points;
}

/**
 * Each possible card gets 1 / (1 + number of other opponents listing it). A card listed by two
 * opponents gets 0.5 each, and one listed by all three gets 1/3. The scores line up by index with
 * remainingCards, which estimateWinProbabilities reads by index. This must run again whenever
 * remainingCards changes.
 */
private fun initProbabilities(botPlayer: BotPlayer) {
    for (opponent in botPlayer.opponents) {
        val scores = ArrayList<Double>();
        for (c in opponent.remainingCards) {
            var sum = 1.0
            for (other in botPlayer.opponents) {
                if (opponent == other) continue
                if (other.remainingCards.contains(c)) {
                    sum += 1
                }
            }
            scores.add(1.0 / sum)
        }
        opponent.scores = scores;
    }
}

/**
 * Values the given cards using the known cards of each suit above and below them. atouts is set
 * when the opponent at seat +1 or +3 may still hold trump.
 */
private fun estimateCardsValue(botPlayer: BotPlayer, cards: ArrayList<OrderedCard>,
                                 trump: TrumpSuit, nbCardsToBePlayed: Int, askedColor: Card.Suit) : Double {
    var atouts = false;
    for (opponent in botPlayer.opponents) {
        if (((opponent.playerIndex == (botPlayer.player.seat + 1) % 4 /* Direct opponent */) ||
            (opponent.playerIndex == (botPlayer.player.seat + 3) % 4)) &&
            trump.isSuit() && OrderedCard.countSuit(opponent.remainingCards, trump.toCardSuit()!!) > 0) {
            OrderedCard.countSuit(opponent.remainingCards, trump.toCardSuit()!!)
            atouts = true;
        }
    }
    var sum = 0.0;
    for (c in cards) {
        var higherNotMine = 0
        var lowerNotMine = 0
        for (other in botPlayer.knownCards) {
            if (other.suit == c.suit) {
                if (other.trumpStrength(trump) > c.trumpStrength(trump)) {
                    higherNotMine += 1
                } else {
                    lowerNotMine += 1
                }
            }
        }
        if (higherNotMine == 0) {
            var potentialAtout = 1.0;
            if (!trump.matches(c.suit) && atouts) {
                // A non-trump master card is discounted when opponents may trump. With 2 lower
                // cards out, the factor is 0.4, and it is capped at 1.0 from 5 upward.
                potentialAtout = min(1.0, lowerNotMine.toDouble() / 5);
            }
            sum += (c.trumpPoints(trump) + 5.0) * potentialAtout;
            if (trump.matches(c.suit)) {
                // Points for trumping but low confidence because of atouts
                sum += 20;
            }
        } else if (higherNotMine == 1 && lowerNotMine > 3) {
            if (OrderedCard.countSuit(cards, c.suit) > 1) {
                var potentialAtout = 1.0;
                if (!trump.matches(c.suit) && atouts) {
                    // This branch needs lowerNotMine > 3, so the factor starts at 0.4 (4 lower
                    // cards gives (4 - 2) / 5).
                    potentialAtout = min(1.0, (lowerNotMine - 2).toDouble() / 5);
                }
                sum += (c.trumpPoints(trump) + 5.0) * potentialAtout;
                if (trump.matches(c.suit)) {
                    // Might force opponent to go atout!
                    sum += 10;
                }
            } else if (nbCardsToBePlayed > 0 && c.suit == askedColor) {
                // Weighted by the number of cards still to be played
                val basePct = 0.3;
                // With 3 cards still to be played, pct is 0.9. With 1, it is 0.3.
                var pct = basePct * nbCardsToBePlayed;
                var potentialAtout = 1.0;
                if (!trump.matches(c.suit) && atouts) {
                    // With 4 lower cards and 3 still to play, the factor is (4 + 1 - 3) / 4 = 0.5.
                    // It can be zero or negative when few lower cards remain.
                    potentialAtout = min(1.0, (lowerNotMine + 1 - nbCardsToBePlayed).toDouble() / 4);
                }
                sum += (c.trumpPoints(trump) + 5) * potentialAtout * pct;
                if (trump.matches(c.suit)) {
                    sum += 10;
                }
            }
        } else if (higherNotMine > 0 && OrderedCard.countSuit(cards, c.suit) == 1) {
            // Slight penalty for the higher points
            sum -= (c.trumpPoints(trump).toDouble() * higherNotMine.toDouble()) /
                    max(1.0, nbCardsToBePlayed.toDouble());
        }
    }
    return sum;
}

/**
 * Scores candidate c when the bot leads the trick, i.e. lastCards is empty.
 */
private fun scoreLastTrickCard(botPlayer: BotPlayer, lastCards: ArrayList<OrderedCard>, c: OrderedCard,
                               trump: TrumpSuit) : Double {
    // Compute the previous and the current tricks assuming we play card 'c'
    val previousCards = ArrayList<OrderedCard>();
    previousCards.addAll(botPlayer.player.hand.discards as ArrayList<OrderedCard>);
    val botIndex = botPlayer.player.seat;
    // Every entry equal to c is removed, not just the first.
    previousCards.removeAll { it == c } // Remove the candidate card

    // Ensure we have the highest card, i.e no more higher cards left out in known cards
    var highestPossible = 0;
    for (c2 in botPlayer.knownCards) {
        if (c2.suit == c.suit && c2.trumpStrength(trump) > c.trumpStrength(trump)) {
            highestPossible += 1;
        }
    }
    val highest = highestPossible == 0

    // Compute the chance of winning for each opponent
    val remainingCardIndex = ArrayList<Int>();
    for (i in 0 until lastCards.size) {
        // lastCards[i] was played by seat bot - (size - i). The + 4 keeps the value non-negative
        // before % 4. With two cards down, i = 0 maps to seat bot - 2 and i = 1 to seat bot - 1.
        remainingCardIndex.add((botIndex + 4 - (lastCards.size - i)) % 4)
    }
    val wProba = botPlayer.estimateWinProbabilities(lastCards, c,
        remainingCardIndex, trump)

    // Check if any of the opponents have the trump color
    val oppEastIndex = (botIndex + 2) % 4
    // Seats +1 and +3 have the other parity from the bot, so they are on the other team (team =
    // seat % 2). Seat +2 shares the bot's team, and wProba for it is added to the bot's own.
    val oppNorthIndex = (botIndex + 1) % 4
    val oppSouthIndex = (botIndex + 3) % 4
    var oppNorth = botPlayer.opponents[0]
    var trumps = 0;
    for (opp in botPlayer.opponents) {
        if (trump.isSuit() && (opp.playerIndex == oppNorthIndex || opp.playerIndex == oppSouthIndex)) {
            trumps += OrderedCard.countSuit(opp.remainingCards, trump.toCardSuit()!!)
        }
        if (opp.playerIndex == oppEastIndex) {
            oppNorth = opp
        }
    }

    // Tricks points are score multiplier so we favor tricks with higher values
    var weight = 1000.0;
    weight += estimateCardsValue(botPlayer, previousCards, trump, 3, c.suit)
    if (oppNorth.winningCard?.suit == c.suit) {
        // Strong signal that West would still have the color
        weight += 50.0
    }
    // Looks for a higher known card over each previous card of this suit; the result is not used
    for (c2 in previousCards) {
        if (c2.suit != c.suit) continue
        for (c3 in botPlayer.knownCards) {
            if (c3.suit == c2.suit &&
                c3.trumpStrength(trump) > c2.trumpStrength(trump)) {
                break;
            }
        }
    }

    var trumpCut = 0.0
    val trumpSuit = trump.toCardSuit()
    if (trumpSuit != null && trumps > 0) {
        if (c.suit == trumpSuit) {
            var higherOut = false
            for (c2 in botPlayer.knownCards) {
                if (c2.suit == c.suit &&
                    c2.trumpStrength(trump) > c.trumpStrength(trump)) {
                    higherOut = true;
                    break;
                }
            }
            if (higherOut) {
                // A higher trump is still out, so the card is worth less the more points it
                // carries. For a card worth 10, this is 190, compared with 200 + 90 + 10 = 300
                // when it is the master trump.
                trumpCut = 200.0 - c.trumpPoints(trump);
            } else {
                trumpCut = 200.0 + (c.trumpPoints(trump) * 9.0 + 10.0);
            }
        }
    } else if (trumpSuit != null && trumps == 0) {
        // Opponents have no trump left: avoid spending ours
        if (c.suit == trumpSuit) {
            trumpCut = -500.0;
        }
    }

    var baseColor = 0.0;
    if (trump.isSuit()) {
        if (highest) {
            baseColor = c.trumpPoints(trump) * 10.0;
        } else {
            // Chance to go over the other player
            baseColor = c.trumpPoints(trump) * 10.0 * (wProba[botIndex] + wProba[oppEastIndex] -
                    wProba[oppNorthIndex] - wProba[oppSouthIndex]);
            // Also trust the player if it's one of the very last color
            if (OrderedCard.countSuit(botPlayer.knownCards, c.suit) < 3 &&
                trumps > 0) {
                baseColor += 10 - c.trumpPoints(trump);
            }
        }
    }

    // Low chance option
    if (wProba[botIndex] + wProba[oppEastIndex] < 0.7) {
        // When our side's chance is below 0.7, points are subtracted in proportion to the chance
        // of losing. At a combined 0.4, the candidate loses 0.6 times its points.
        trumpCut -= c.trumpPoints(trump) * (1.0 - wProba[botIndex] - wProba[oppEastIndex])
    }

    return weight + trumpCut + baseColor;
}

/**
 * Scores a lead like scoreLastTrickCard, but the trump bonus applies only while the opponents'
 * possible trumps number fewer than the trumps in the bot's hand.
 */
private fun scoreLastTrickCardAlt(botPlayer: BotPlayer, lastCards: ArrayList<OrderedCard>, c: OrderedCard,
                               trump: TrumpSuit) : Double {
    // Compute the previous and the current tricks assuming we play card 'c'
    val previousCards = ArrayList<OrderedCard>();
    previousCards.addAll(botPlayer.player.hand.discards as ArrayList<OrderedCard>);
    val botIndex = botPlayer.player.seat;
    previousCards.removeAll { it == c } // Remove the candidate card

    // Ensure we have the highest card, i.e no more higher cards left out in known cards
    var highestPossible = 0;
    for (c2 in botPlayer.knownCards) {
        if (c2.suit == c.suit && c2.trumpStrength(trump) > c.trumpStrength(trump)) {
            highestPossible += 1;
        }
    }
    val highest = highestPossible == 0

    // Compute the chance of winning for each opponent
    val remainingCardIndex = ArrayList<Int>();
    for (i in 0 until lastCards.size) {
        remainingCardIndex.add((botIndex + 4 - (lastCards.size - i)) % 4)
    }
    val wProba = botPlayer.estimateWinProbabilities(lastCards, c,
        remainingCardIndex, trump)

    // Check if any of the opponents have the trump color
    val oppEastIndex = (botIndex + 2) % 4
    val oppNorthIndex = (botIndex + 1) % 4
    val oppSouthIndex = (botIndex + 3) % 4
    var oppNorth = botPlayer.opponents[0]
    var trumps = 0;
    for (opp in botPlayer.opponents) {
        if (trump.isSuit() && (opp.playerIndex == oppNorthIndex || opp.playerIndex == oppSouthIndex)) {
            trumps += OrderedCard.countSuit(opp.remainingCards, trump.toCardSuit()!!)
        }
        if (opp.playerIndex == oppEastIndex) {
            oppNorth = opp
        }
    }

    // Tricks points are score multiplier so we favor tricks with higher values
    var weight = 1000.0;
    weight += estimateCardsValue(botPlayer, previousCards, trump, 3, c.suit)
    if (oppNorth.winningCard?.suit == c.suit) {
        // Strong signal that West would still have the color
        weight += 50.0
    }
    // Looks for a higher known card over each previous card of this suit; the result is not used
    for (c2 in previousCards) {
        if (c2.suit != c.suit) continue
        for (c3 in botPlayer.knownCards) {
            if (c3.suit == c2.suit &&
                    c3.trumpStrength(trump) > c2.trumpStrength(trump)) {
                break;
            }
        }
    }

    var trumpCut = 0.0
    val trumpSuit = trump.toCardSuit()
    if (trumpSuit != null && trumps > 0 &&
        trumps < OrderedCard.countSuit(previousCards, trumpSuit)) {
        var higherOut = false
        for (c2 in botPlayer.knownCards) {
            if (c2.suit == c.suit &&
                c2.trumpStrength(trump) > c.trumpStrength(trump)) {
                higherOut = true;
                break;
            }
        }
        if (!higherOut) {
            // This bonus applies to any suit of c, not only trump, when no higher card of its suit
            // is known to be out.
            trumpCut = 100.0 + (c.trumpPoints(trump) + 10.0);
        } else {
            trumpCut = 100.0 - 200.0;
        }
    }
    // This is checked after the previous block and overrides its trumpCut for a trump candidate.
    if (trumpSuit != null && trumps == 0) {
        // Opponents have no trump left: avoid spending ours
        if (c.suit == trumpSuit) {
            trumpCut = -200.0;
        }
    }

    var baseColor = 0.0;
    if (trump.isSuit()) {
        if (highest) {
            baseColor = c.trumpPoints(trump) * 10.0;
        } else {
            // Goal here is to maximize the trick value if we give the trick to our partner
            baseColor = c.trumpPoints(trump) * 10.0 * (wProba[botIndex] + wProba[oppEastIndex] -
                    wProba[oppNorthIndex] - wProba[oppSouthIndex]);
            // Also trust the player if it's one of the very last color
            if (OrderedCard.countSuit(botPlayer.knownCards, c.suit) < 3 &&
                trumps > 0) {
                baseColor += 10 - c.trumpPoints(trump);
            }
        }
    }

    // Low chance option
    if (wProba[botIndex] + wProba[oppEastIndex] < 0.7) {
        trumpCut -= c.trumpPoints(trump) * (1.0 - wProba[botIndex] - wProba[oppEastIndex])
    }

    return weight + trumpCut + baseColor;
}

/**
 * Routes to a lead or follow scorer. The simpler pair is used when the bot's team (seat % 2) did
 * not take the contract and the trump count conditions below hold.
 */
public fun BotPlayer.scoreCandidate(lastCards: ArrayList<OrderedCard>,
                                    trick: OrderedCard, trump: TrumpSuit) : Double {
    val game = Game.instance.deal as MultiplayerGame;
    val contractTeam = game.contractTeam;
    val myTeam = this.player.seat % 2;
    val bigFarmer = contractTeam == myTeam

    var trumps = 0;
    if (trump.isSuit()) {
        trumps = OrderedCard.countSuit(this.knownCards, trump.toCardSuit()!!)
    }
    var trumpPlayed = 0;
    if (trump.isSuit()) {
        trumpPlayed = OrderedCard.countSuit(this.player.hand.discards, trump.toCardSuit()!!)
    }

    // Don't make too much complexe strategy if we're the little farmer and don't have the trumps
    if (!bigFarmer && trumps != 0 && trumpPlayed <= trumps) {
        return if (lastCards.size == 0) {
            // See if we should buy the game by assuming opponents are out of trump
            scoreLastTrickCardAlt(this, lastCards, trick, trump)
        } else {
            // There is currently a chance that the other farmer has trumps too
            scoreFollowCardEarly(this, lastCards, trick, trump)
        }
    }

    return if (lastCards.size == 0) {
        scoreLastTrickCard(this, lastCards, trick, trump)
    } else {
        scoreFollowCard(this, lastCards, trick, trump)
    }
}

/**
 * Scores candidate c when following. Returns 0 when nothing has been played.
 */
private fun scoreFollowCard(botPlayer: BotPlayer, lastCards: ArrayList<OrderedCard>, c: OrderedCard,
                            trump: TrumpSuit) : Double {
    if (lastCards.size == 0) return 0.0;
    val firstCard = lastCards[0]

    // Compute the previous and the current tricks assuming we play card 'c'
    val previousCards = ArrayList<OrderedCard>();
    previousCards.addAll(botPlayer.player.hand.discards as ArrayList<OrderedCard>);
    val botIndex = botPlayer.player.seat;
    // This is the point value on the table once c is added.
    var cardsValue = OrderedCard.sumPoints(lastCards, trump) + c.trumpPoints(trump);
    previousCards.removeAll { it == c } // Remove the candidate card

    // Ensure we have the highest card, i.e no more higher cards left out in known cards
    var highestPossible = 0;
    var countLower = 0;
    for (c2 in botPlayer.knownCards) {
        if (c2.suit == c.suit) {
            if (c2.trumpStrength(trump) > c.trumpStrength(trump)) {
                highestPossible += 1;
            } else {
                countLower += 1;
            }
        }
    }
    val highest = highestPossible == 0

    // Compute the chance of winning for each opponent by combining remainingCards and playedCards
    val opponentsIndex = ArrayList<Int>();
    for (i in 0 until lastCards.size) {
        opponentsIndex.add((botIndex + 4 - (lastCards.size - i)) % 4)
    }
    // Win chances with no card from the bot (trick = null), used to judge whether the trick is
    // already safe before our play.
    val oldWProbas = botPlayer.estimateWinProbabilities(lastCards, null,
                                                        opponentsIndex, trump)
    // Number of players still to act after the bot: 0 when three cards are down.
    val remainingCardsCount = 3 - lastCards.size;
    val wProba = botPlayer.estimateWinProbabilities(lastCards, c, opponentsIndex, trump)

    // Check if any of the opponents have the trump color
    val oppEastIndex = (botIndex + 2) % 4
    val oppNorthIndex = (botIndex + 1) % 4
    val oppSouthIndex = (botIndex + 3) % 4
    var oppNorth = botPlayer.opponents[0]
    var trumps = 0;
    for (opp in botPlayer.opponents) {
        if (trump.isSuit() && (opp.playerIndex == oppNorthIndex || opp.playerIndex == oppSouthIndex)) {
            trumps += OrderedCard.countSuit(opp.remainingCards, trump.toCardSuit()!!)
        }
        if (opp.playerIndex == oppEastIndex) {
            oppNorth = opp
        }
    }

    // Tricks points are score multiplier so we favor tricks with higher values
    var weight = 1000.0;
    weight += estimateCardsValue(botPlayer, previousCards, trump, remainingCardsCount, firstCard.suit)

    val finalTrick = remainingCardsCount == 0;
    val winningHand = botPlayer.canWinTrick(lastCards, firstCard, c)
    // lastCards[size - 2] is the card from seat +2, our teammate. With 2 cards down that is index
    // 0, and with 3 it is index 1.
    val winningTrick = lastCards.size >= 2 && botPlayer.canWinTrick(lastCards, firstCard, lastCards[lastCards.size - 2])

    val wp1 = wProba[botIndex] + wProba[oppEastIndex];
    val wp2 = wProba[oppNorthIndex] + wProba[oppSouthIndex];
    // Our side is penalised by an extra 0.25 unless it leads by at least 0.1. With wp1 0.5 and wp2
    // 0.45, this gives 0.05 - 0.25 = -0.2. With wp1 0.7 and wp2 0.3, it gives 0.4.
    var cardWinMeksa = if (wp1 < wp2 + 0.1) wp1 - wp2 - 0.25 else wp1 - wp2;

    var trumpCut = 0.0

    // When we know a trick is already ours, we can consider the point cutting problem
    if (winningTrick && (oldWProbas[oppNorthIndex] < 0.1 && oldWProbas[oppSouthIndex] < 0.1)) {
        if (!winningHand) {
            return weight + cardsValue * cardWinMeksa;
        }
        // Assuming opponents don't have any high card we keep a weak difference
        weight -= (2.0 - wp2) * 50;
        if (!highest) {
            return weight;
        }
        trumpCut = 50.0;
    } else {
        // We are likely to give the point to the other opponent
        weight += cardsValue * cardWinMeksa;
        if (winningTrick && trump.matches(c.suit) && c.suit != firstCard.suit) {
            // We will overcut
            weight -= 100.0;
        }

        if (finalTrick) {
            // Nothing to do there is no way to reach the partner
            return weight;
        }

        if (!winningHand) {
            // Not winning the hand is a very bad situation
            return weight - cardsValue * 4.0;
        }

        if (highest) {
            if (!trump.matches(c.suit) || c.suit == firstCard.suit) {
                weight += (5 + c.trumpPoints(trump)) * cardWinMeksa;
                if (c.suit != firstCard.suit) {
                    return weight;
                }
                return weight + 2 * cardWinMeksa;
            }
            if (c.rank == Card.Rank.Jack ||
                c.rank == Card.Rank.Nine || c.rank == Card.Rank.One) {
                return weight;
            }
            return weight + (5 + c.trumpPoints(trump)) * cardWinMeksa;
        }
        // As last situation we are today out-voted, we want our point
        trumpCut = if (countLower + highestPossible < 5) (highestPossible * c.trumpPoints(trump)).toDouble() else c.trumpPoints(trump) * 0.5;
    }

    return weight - trumpCut;
}

/**
 * Same structure as scoreFollowCard, but with softer penalties when the teammate already holds the
 * trick.
 */
private fun scoreFollowCardEarly(botPlayer: BotPlayer, lastCards: ArrayList<OrderedCard>, c: OrderedCard,
                            trump: TrumpSuit) : Double {
    if (lastCards.size == 0) return 0.0;
    val firstCard = lastCards[0]

    // Compute the previous and the current tricks assuming we play card 'c'
    val previousCards = ArrayList<OrderedCard>();
    previousCards.addAll(botPlayer.player.hand.discards as ArrayList<OrderedCard>);
    val botIndex = botPlayer.player.seat;
    var cardsValue = OrderedCard.sumPoints(lastCards, trump) + c.trumpPoints(trump);
    previousCards.removeAll { it == c } // Remove the candidate card

    // Ensure we have the highest card, i.e no more higher cards left out in known cards
    var highestPossible = 0;
    var countLower = 0;
    for (c2 in botPlayer.knownCards) {
        if (c2.suit == c.suit) {
            if (c2.trumpStrength(trump) > c.trumpStrength(trump)) {
                highestPossible += 1;
            } else {
                countLower += 1;
            }
        }
    }
    val highest = highestPossible == 0

    // Compute the chance of winning for each opponent by combining remainingCards and playedCards
    val opponentsIndex = ArrayList<Int>();
    for (i in 0 until lastCards.size) {
        opponentsIndex.add((botIndex + 4 - (lastCards.size - i)) % 4)
    }
    val oldWProbas = botPlayer.estimateWinProbabilities(lastCards, null,
        opponentsIndex, trump)
    val remainingCardsCount = 3 - lastCards.size;
    val wProba = botPlayer.estimateWinProbabilities(lastCards, c, opponentsIndex, trump)

    // Check if any of the opponents have the trump color
    val oppEastIndex = (botIndex + 2) % 4
    val oppNorthIndex = (botIndex + 1) % 4
    val oppSouthIndex = (botIndex + 3) % 4
    var oppNorth = botPlayer.opponents[0]
    var trumps = 0;
    for (opp in botPlayer.opponents) {
        if (trump.isSuit() && (opp.playerIndex == oppNorthIndex || opp.playerIndex == oppSouthIndex)) {
            trumps += OrderedCard.countSuit(opp.remainingCards, trump.toCardSuit()!!)
        }
        if (opp.playerIndex == oppEastIndex) {
            oppNorth = opp
        }
    }

    // Tricks points are score multiplier so we favor tricks with higher values
    var weight = 1000.0;
    weight += estimateCardsValue(botPlayer, previousCards, trump, remainingCardsCount, firstCard.suit)

    val finalTrick = remainingCardsCount == 0;
    val winningHand = botPlayer.canWinTrick(lastCards, firstCard, c)
    val winningTrick = lastCards.size >= 2 && botPlayer.canWinTrick(lastCards, firstCard, lastCards[lastCards.size - 2])

    val wp1 = wProba[botIndex] + wProba[oppEastIndex];
    val wp2 = wProba[oppNorthIndex] + wProba[oppSouthIndex];
    var weightMeksa = if (wp1 < wp2 + 0.1) wp1 - wp2 - 0.25 else wp1 - wp2;

    var trumpCut = 0.0

    // When we know a trick is already ours, we can consider the point cutting problem
    if (winningTrick && (oldWProbas[oppNorthIndex] < 0.1 && oldWProbas[oppSouthIndex] < 0.1)) {
        // The flat penalty replaces the points term only when we would win and no opponent trump
        // is counted.
        if (winningHand && trumps == 0) {
            weight += -50 * (2.0 - wp2);
        } else {
            weight += cardsValue * weightMeksa;
        }
        if (!trump.matches(c.suit) || c.suit == firstCard.suit) {
            return weight;
        }
        // We would overcut
        trumpCut = 100.0;
    } else {
        // We are likely to give the point to the other opponent
        weight += cardsValue * weightMeksa;

        // If we will overcut
        if (winningTrick && trump.matches(c.suit) && c.suit != firstCard.suit) {
            weight += -100;
        }

        if (finalTrick) {
            return weight;
        }

        if (!winningHand) {
            // Not winning the hand is a very bad situation
            return weight - cardsValue * 4.0;
        }

        if (highest) {
            // We want to buff the good situations if we can
            weight += (c.trumpPoints(trump) + 5.0) * weightMeksa;
            if (c.suit == firstCard.suit) {
                weight += 2 * weightMeksa;
            }
            return weight;
        }
        // As last situation we are today out-voted, we want our few points
        trumpCut = if (countLower + highestPossible < 5) (highestPossible * c.trumpPoints(trump)).toDouble() else c.trumpPoints(trump) * 0.5;
    }

    return weight - trumpCut;
}

/**
 * Returns one win chance per seat (0..3). If nothing has been played and trick is null, every seat
 * gets 0.25.
 */
public fun BotPlayer.estimateWinProbabilities(lastCards: ArrayList<OrderedCard>, trick: OrderedCard?,
                                              playedIndex: ArrayList<Int>, trump: TrumpSuit) : DoubleArray {
    val initColor = if (lastCards.size == 0) {
        if (trick == null) {
            return doubleArrayOf(0.25, 0.25, 0.25, 0.25)
        }
        trick
    } else {
        lastCards.first()
    }

    val probas = doubleArrayOf(0.0, 0.0, 0.0, 0.0)
    var strongest = initColor
    for (c2 in lastCards) {
        if (beats(this, c2, strongest, trump)) {
            strongest = c2
        }
    }

    // Our card comparison
    if (trick != null && beats(this, trick, strongest, trump)) {
        strongest = trick
    }

    // Assume already played wins unless beaten by current strongest
    for (i in 0 until playedIndex.size) {
        val card = lastCards[i]
        val playerIndex = playedIndex[i];
        probas[playerIndex] = if (card == strongest) 1.0 else 0.0
    }

    // Assume 0 or 1 for myself depending on getting the trick
    probas[this.player.seat] = if (trick == strongest) 1.0 else 0.0

    // With three cards down, no opponent acts after us and the values above are final.
    if (playedIndex.size >= 3) {
        return probas
    }
    // Trump and discard points
    val trumped = strongest.suit != initColor.suit
    var totalProbas = 0.0

    for (opp in this.opponents) {
        if (opp.playerIndex in playedIndex) continue
        // We assume that the current trick won't change for remaining players
        val opponentCardCount = opp.remainingCards.size;
        var probaOpponentBeat = 0.0
        var probaOpponentCannotBeat = 0.0
        var probaOpponentTrump = 0.0
        for (i in 0 until opponentCardCount) {
            val c2 = opp.remainingCards[i] // Possible opponent card
            if (c2.suit == initColor.suit) {
                if (c2.trumpStrength(trump) > strongest.trumpStrength(trump)) {
                    // Here we should multiply with the probability to have this card and
                    // keep the lowest probability for all beating cards
                    probaOpponentBeat += (1.0 - probaOpponentBeat) * opp.scores[i]
                } else {
                    // Keep the lowest probability for all bad cards
                    probaOpponentCannotBeat += (1.0 - probaOpponentCannotBeat) * opp.scores[i]
                }
            } else if (trump.matches(c2.suit)) {
                // Keep the lowest probability for having all trump cards
                probaOpponentTrump += (1.0 - probaOpponentTrump) * opp.scores[i]
            }
        }
        if (trumped) {
            // After a trump has taken the lead, an opponent wins only by trumping while holding
            // none of the suit in initColor.
            probas[opp.playerIndex] = probaOpponentTrump * max(0.0, 1.0 - (probaOpponentCannotBeat + probaOpponentBeat));
        } else {
            if (probaOpponentBeat > 0) {
                probas[opp.playerIndex] = probaOpponentBeat
            } else {
                // Final proba that he is supposed to be able to be over us
                probas[opp.playerIndex] = probaOpponentTrump * (1.0 - probaOpponentCannotBeat);
            }
        }
        totalProbas += probas[opp.playerIndex]
    }

    // Normalize computed probabilities
    var sum = 0.0
    for (i in 0 until 4) {
        if (i in playedIndex || i == this.player.seat) {
            // Seats already decided, and our own, share whatever chance the remaining opponents
            // leave. With totalProbas 0.3, a 1.0 becomes 0.7. At totalProbas ≥ 1, they drop to 0.
            probas[i] *= max(1.0 - totalProbas, 0.0);
        }
        sum += probas[i];
    }
    // If every seat is 0, the array is returned unnormalised to avoid dividing by zero.
    if (sum > 0) {
        for (i in 0 until 4) {
            probas[i] /= sum
        }
    }

    return probas
}

/**
 * Returns a suit ordinal when the hand, including this card, scores above 120 (after buff),
 * otherwise -1.
 */
public fun BotPlayer.pickCardIndex(card: OrderedCard, first: Boolean) : Int {
    val tricksWon = ArrayList<Card>();
    tricksWon.addAll(this.player.hand.discards) // Add all previous cards
    tricksWon.add(card);

    val game = Game.instance.deal as MultiplayerGame
    val totalScores = game.totalScores
    // If the opponents are more than 50 points above us, we want to buff a little the meksa score
    val buff = if (totalScores[this.player.seat % 2]
        < totalScores[(this.player.seat + 1) % 2] - 50) {
        10.0
    } else {
        0.0
    }

    if (first) {
        // This indexes TrumpSuit by Card.Suit ordinal, so both enums must list the suits in the
        // same order.
        val increment = handPoints(tricksWon, TrumpSuit.values()[card.suit.ordinal]) + buff;
        return if (increment > 120) { card.suit.ordinal } else { -1 }
    } else {
        // The card's own suit is scored -1.0 instead of by handPoints.
        val pair = bestSuit(
                if (card.suit == Card.Suit.Spade) -1.0 else
                    handPoints(tricksWon, TrumpSuit.Spade),
                if (card.suit == Card.Suit.Heart) -1.0 else
                    handPoints(tricksWon, TrumpSuit.Heart),
                if (card.suit == Card.Suit.Diamond) -1.0 else
                    handPoints(tricksWon, TrumpSuit.Diamond),
                if (card.suit == Card.Suit.Club) -1.0 else
                    handPoints(tricksWon, TrumpSuit.Club)
        )
        val bestIncrement = pair.first + buff;
        if (bestIncrement > 120) {
            return pair.second
        }
    }

    return -1;
}

public fun BotPlayer.playBestCard() {
    val game = Game.instance.deal as MultiplayerGame
    val trump = game.trumpSuit

    val trickCards = ArrayList<OrderedCard>()
    trickCards.addAll(game.trickCards)

    // With no trump chosen, the bot plays nothing.
    if (trump == null) {
        return
    }

    val candidates = this.playableCards(trickCards, trump)
    if (candidates.size == 0) {
        return
    }

    var bestCandidateIndex = 0;

    // This must run before scoring, since estimateWinProbabilities reads scores by
    // index.
    initProbabilities(this)
    // A single candidate is played without scoring.
    if (candidates.size > 1) {
        // Find the best candidate
        var bestCandidateWeight = -100000.0
        for (i in 0 until candidates.size) {
            val candidate = candidates[i];
            val candidateWeight = scoreCandidate(trickCards, candidate, trump)
            // Ties are broken by a coin flip at each equal score, so selection is not uniform.
            // With three equal scores, the first survives with probability 1/4 and the last with
            // 1/2.
            if (candidateWeight > bestCandidateWeight ||
                (candidateWeight == bestCandidateWeight && Random.nextBoolean())) {
                bestCandidateWeight = candidateWeight
                bestCandidateIndex = i
            }
        }
    }
    game.handleEvent(GameAction(ActionType.Play, this.player.seat, cards = arrayListOf(candidates[bestCandidateIndex])))
}
