/*
 * Drives one computer seat. It holds its GamePlayer, one OpponentMemory per other seat, and
 * knownCards, built from every other player's current hand. refreshKnownCards rebuilds knownCards
 * and resets each memory from it. onCardPlayed and onAnnouncement pass other seats' events to the
 * memories and prune knownCards. level, from calculateBonus or setLevel, picks which strategy
 * plays, with a random draw between the fixed cutoffs.
 */
package app.jallalor.state

import common.CardOrdered
import game.GameManager

class PlayerController(player: GamePlayer) {
    var player: GamePlayer
        private set

    var opponents = ArrayList<OpponentMemory>()
        private set

    var knownCards = ArrayList<CardOrderedGame>()
        private set

    private var level: Int = 0

    init {
        this.player = player

        // Memories are added in seat order after this player, wrapping; with 4 players and index 2
        // the seats are 3, 0, 1.
        var plIndex = (player.index + 1) % player.playerCount
        while(plIndex != player.index) {
            opponents.add(OpponentMemory(plIndex))
            plIndex = (plIndex + 1) % player.playerCount
        }

        level = GameManager.instance.calculateBonus()
    }

    fun refreshKnownCards() {
        knownCards.clear()
        for (pl in GameManager.instance.deal.playerModels) {
            if (pl.index == player.index) continue
            val plr = pl as GamePlayer
            knownCards.addAll(plr.hand.cards as ArrayList<CardOrderedGame>)
        }

        val curCard = (GameManager.instance.deal as GameDeal).currentCard
        for (opponent in opponents) {
            val handSize = GameManager.instance.deal.playerSlots[opponent.seat].cards.size
            // reset runs first, so the announcement -1 removal below is redone after each refresh;
            // announcement itself is not cleared by reset.
            opponent.reset(handSize, knownCards)

            if (opponent.announcement == -1 && curCard != null) {
                opponent.remainingCards.removeAll { it.suit == curCard.suit && it.rank == curCard.rank }
            }
        }
    }

    fun isTrickLegal(lastCards: ArrayList<CardOrderedGame>, firstCard: CardOrderedGame, trick: CardOrderedGame) : Boolean {
        val trump = (GameManager.instance.deal as GameDeal).trump ?: return false
        var result = true

        // Obey trump or suit cards
        if (trick.suit !== firstCard.suit && !trump.matchesSuit(trick.suit)) return false

        // Any higher card already in the trick beats it
        for (f in lastCards)
            // A card is refused if any played card beats it: a higher card of its suit, any trump
            // when it is not trump, or a higher trump.
            if ((f.suit == trick.suit && f.value(trump) > trick.value(trump)) || (trump.matchesSuit(f.suit) && (!trump.matchesSuit(trick.suit) || f.value(trump) > trick.value(trump)))) {
                result = false
                break
            }

        return result
    }

    fun playableCards(lastCards: ArrayList<CardOrderedGame>, trump: CardSuit) : ArrayList<CardOrderedGame> {
        val playable = ArrayList<CardOrderedGame>()

        for (card in player.hand.cards)
            if ((player.hand as Hand).isLegalPlay(card as CardOrderedGame, lastCards, trump))
                playable.add(card)

        return playable
    }

    /**
     * Between the cutoffs, the draw 25..100 beats level with odds depending on level; at 50, draws
     * 26..75 of 0..75 qualify, 50 of 76, so chooseCardIndex is used.
     */
    fun playCard(card: CardOrderedGame, first: Boolean) {
        val trumpChoice = when {
            level <= 25 -> chooseCardIndex(card, first)
            level == 100 -> chooseCard(card, first)
            (0..75).random() + 25 > level -> chooseCardIndex(card, first)
            else -> chooseCard(card, first)
        }

        // chooseCardIndex may return -1 when no suit scores above 120; that value is passed on
        // unchanged.
        player.makeTrumpChoice(trumpChoice)
    }

    fun leadTrick() {
        when {
            level <= 25 -> playBestTrick(level.toDouble() / 25)
            level >= 100 -> playBestCard()
            (0..75).random() + 25 > level -> playBestTrick(1.toDouble())
            else -> playBestCard()
        }
    }

    fun onCardPlayed(lastPlayer: GamePlayer, lastCard: CardOrderedGame, currentTrick: ArrayList<CardOrderedGame>) {
        // Only other seats' plays are forwarded, and every memory sees each one, which the trump
        // King/Queen rule in observePlay relies on.
        if (lastPlayer.index != player.index) {
            for (opponent in opponents)
                opponent.observePlay(lastPlayer, lastCard, currentTrick)

            removeKnownCard(lastCard)
        }
    }

    fun onAnnouncement(player: GamePlayer, announcement: Int) {
        if (player.index != this.player.index)
            for (opponent in opponents)
                if (opponent.seat == player.index) {
                    opponent.setAnnouncement(announcement)
                    break
                }
    }

    /**
     * Removes every equal entry, not just the first.
     */
    fun removeKnownCard(card: CardOrdered) { knownCards.removeAll { it == card } }

    fun setLevel(newLevel: Int) { level = newLevel }
}
