/*
 * Holds one bot seat's view of the deal and routes its decisions. The constructor builds an
 * OpponentState for every other seat and takes difficulty from Game.instance.computeScore().
 * updateKnownCards rebuilds knownCards and resets every opponent from it, and onCardPlayed and
 * recordBid then keep that state current. decideTake and playAsLeader use difficulty to choose
 * between pickCard or playProbable and pickCardIndex or playBestCard.
 */
package app.jallalor.ai

import app.multiplayer.Game
import cards.Card
import kotlin.random.Random

class BotPlayer(val player: GamePlayer) {
    val opponents = ArrayList<OpponentState>()
    val knownCards = ArrayList<OrderedCard>()

    var difficulty: Int

    init {
        // Walks the seats after this one, wrapping round, until back at player.seat. With 4
        // players and seat 1 this adds seats 2, 3, 0.
        var opponentIndex = (player.seat + 1) % player.nbPlayers
        while (opponentIndex != player.seat) {
            opponents.add(OpponentState(opponentIndex))
            opponentIndex = (opponentIndex + 1) % player.nbPlayers
        }

        difficulty = Game.instance.computeScore()
    }

    /**
     * knownCards becomes every other seat's hand.discards. Each opponent is then reset with its
     * hand size and its own copy, so its removals leave knownCards intact. An opponent whose bid
     * is -1 also drops the card that matches lastCard by suit and rank.
     */
    fun updateKnownCards() {
        knownCards.clear()
        Game.instance.deal.players.forEach { p ->
            if ((p as GamePlayer).seat != player.seat) {
                knownCards.addAll(p.hand.discards as ArrayList<OrderedCard>)
            }
        }

        val lastCard = (Game.instance.deal as MultiplayerGame).lastCard
        opponents.forEach { o ->
            val p = Game.instance.deal.hands[o.playerIndex]
            o.reset(p.discards.size, knownCards)
            if (o.bid == -1 && lastCard != null) {
                o.remainingCards.removeAll { it.suit == lastCard.suit && it.rank == lastCard.rank }
            }
        }
    }

    /**
     * Returns false when no trump is set, or when trick neither follows firstCard nor is a trump.
     * It also returns false when a table card outranks it in its suit, or is a trump facing a
     * non-trump or a weaker trump.
     */
    fun canWinTrick(lastCards: ArrayList<OrderedCard>, firstCard: OrderedCard, trick: OrderedCard): Boolean {
        val trump = (Game.instance.deal as MultiplayerGame).trumpSuit ?: return false
        if (trick.suit != firstCard.suit && !trump.matches(trick.suit)) return false

        lastCards.forEach { c ->
            if (
                (c.suit == trick.suit && c.trumpStrength(trump) > trick.trumpStrength(trump))
                || (trump.matches(c.suit) && (
                        !trump.matches(trick.suit)
                        || c.trumpStrength(trump) > trick.trumpStrength(trump)
                ))
            ) return false
        }

        return true
    }

    fun playableCards(lastCards: ArrayList<OrderedCard>, trump: TrumpSuit): ArrayList<OrderedCard> {
        val list = ArrayList<OrderedCard>()
        player.hand.discards.forEach { c ->
            if ((player.hand as Hand).canPlay(c as OrderedCard, lastCards, trump)) {
                list.add(c)
            }
        }

        return list
    }

    /**
     * Between the two thresholds, a draw of 25 plus 0..75 chooses pickCard when it exceeds
     * difficulty. At difficulty 70 that means draws 46..75, 30 of the 76 values. pickCard may
     * return -1 as suit, and takeTrump receives it unchanged.
     */
    fun decideTake(card: OrderedCard, round: Boolean) {
        val suit = if (difficulty <= 25) {
            pickCard(card, round)
        } else if (difficulty == 100) {
            pickCardIndex(card, round)
        } else {
            if (25 + IntRange(0, 75).random(Random) > difficulty) {
                pickCard(card, round)
            } else {
                pickCardIndex(card, round)
            }
        }

        player.takeTrump(suit)
    }

    /**
     * Uses the same draw as decideTake, but any difficulty of 100 or more goes straight to
     * playBestCard.
     */
    fun playAsLeader() {
        if (difficulty <= 25) {
            playProbable(difficulty.toDouble() / 25)
        } else if (difficulty >= 100) {
            playBestCard()
        } else {
            if (25 + IntRange(0, 75).random(Random) > difficulty) {
                playProbable(1.0)
            } else {
                playBestCard()
            }
        }
    }

    fun onCardPlayed(lastPlayer: GamePlayer, lastCard: OrderedCard, currentTrick: ArrayList<OrderedCard>) {
        if (lastPlayer.seat != player.seat) {
            opponents.forEach { o -> o.update(lastPlayer, lastCard, currentTrick) }

            removeKnown(lastCard)
        }
    }

    /**
     * The parameter shadows the field, so this.player is the bot's own seat.
     */
    fun recordBid(player: GamePlayer, bid: Int) {
        if (player.seat != this.player.seat) {
            opponents.firstOrNull { o -> o.playerIndex == player.seat }?.bid = bid
        }
    }

    fun removeKnown(card: Card) {
        knownCards.removeAll { c -> c == card }
    }
}
