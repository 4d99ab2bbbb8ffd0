/*
 * Tracks, for one other seat, which cards that seat could still hold, and narrows that candidate
 * list as plays are seen. reset seeds the candidates and hand size for a deal. observePlay then
 * runs for each play. It prunes candidates from this seat's own plays, or from another seat's
 * trump King or Queen, and drops the played card if it is listed. Announcement and weights are
 * only stored through their setters.
 */
package app.jallalor.state

import common.CardOrdered
import game.GameManager

class OpponentMemory(index: Int) {
    var seat: Int = index
        private set

    /**
     * Candidate cards for this seat; after reset, entries are only ever removed, here or by
     * callers such as PlayerController.
     */
    var remainingCards = ArrayList<CardOrderedGame>()
        private set

    private var playedCards = ArrayList<CardOrdered>()

    private var handSize: Int = 0

    /**
     * Stays null until this seat first plays a trump off the led suit; cleared again by reset.
     */
    var currentWinner: CardOrdered? = null
        private set

    var weights = ArrayList<Double>()
        private set

    var announcement: Int = 0
        private set

    fun recordCard(card: CardOrdered) {
        playedCards.add(card)
        --handSize
    }

    fun observePlay(lastPlayer: GamePlayer, lastCard: CardOrderedGame, currentTrick: ArrayList<CardOrderedGame>) {
        val trump = (GameManager.instance.deal as GameDeal).trump!!

        // The seat's own plays reveal what it lacks; other seats' plays can only rule out a trump
        // King or Queen partner.
        if (lastPlayer.index == seat) {
            recordCard(lastCard)

            if (currentTrick.isNotEmpty()) {
                // A trump below the highest trump in the trick rules out higher trumps
                if (trump.matchesSuit(lastCard.suit)) {
                    // lastTrick ends as the largest value(trump) of any card in the trick,
                    // starting from -1; e.g. values 3 and 7 against a played trump of 5 gives 7 >
                    // 5, so trump candidates above 7 go.
                    var lastTrick = -1
                    for (f in currentTrick)
                        if (f.value(trump) > lastTrick)
                            lastTrick = f.value(trump)

                    if (lastTrick > lastCard.value(trump))
                        remainingCards.removeAll { trump.matchesSuit(it.suit) && it.value(trump) > lastTrick }
                }
            }
            if (currentTrick.isNotEmpty()) {
                // The first entry of currentTrick is taken as the led card.
                val startCard = currentTrick.first()
                // Not following the led suit means this seat has none of it, so every candidate of
                // that suit is dropped.
                if (startCard.suit != lastCard.suit) {
                    remainingCards.removeAll { it.suit == startCard.suit }

                    // hadTrump stays true only with two or more cards, when the card two from the
                    // end is of the led suit or trump and no card beats it by a higher value in
                    // its suit or by a trump of another suit.
                    var hadTrump = currentTrick.size >= 2
                    if (hadTrump) {
                        val partner = currentTrick[currentTrick.size - 2]
                        if (partner.suit !== startCard.suit && !trump.matchesSuit(partner.suit)) hadTrump = false
                        for (f in currentTrick)
                            if ((f.suit == partner.suit && f.value(trump) > partner.value(trump)) || (f.suit != partner.suit && trump.matchesSuit(f.suit))) {
                                hadTrump = false
                                break
                            }
                    }

                    // Discarding a non-trump when hadTrump is false also rules out every trump
                    // candidate.
                    if (!trump.matchesSuit(lastCard.suit) && !hadTrump)
                        remainingCards.removeAll { trump.matchesSuit(it.suit) }

                    if (currentWinner == null && trump.matchesSuit(lastCard.suit))
                        currentWinner = lastCard
                }
            }
        } else {
            // A seat with jallalorState above 0 that plays a trump King or Queen holds the partner
            // card, so this seat cannot hold it.
            if (lastPlayer.jallalorState > 0 && trump.matchesSuit(lastCard.suit)) {
                val related = when {
                    lastCard.rank == CardOrdered.Rank.King -> CardOrdered.Rank.Queen
                    lastCard.rank == CardOrdered.Rank.Queen -> CardOrdered.Rank.King
                    else -> null
                }

                // Only the first matching candidate is removed.
                if (related != null)
                    for (i in 0 until remainingCards.size)
                        if (remainingCards[i].suit == lastCard.suit && remainingCards[i].rank == related) {
                            remainingCards.removeAt(i)
                            break
                        }
            }
        }

        // Whoever played it, the first equal candidate is removed.
        for (i in 0 until remainingCards.size)
            if (remainingCards[i] == lastCard) {
                remainingCards.removeAt(i)
                break
            }
    }

    /**
     * Copies the given cards into this object's own list, so callers can pass one shared list to
     * every memory without later removals reaching each other.
     */
    fun reset(cardCount: Int, remainingCards: ArrayList<CardOrderedGame>) {
        handSize = cardCount
        playedCards.clear()
        this.remainingCards.clear()
        this.remainingCards.addAll(remainingCards)
        currentWinner = null
    }

    /**
     * Keeps the caller's list object itself, so later changes made through that reference show
     * here.
     */
    fun setWeights(weights: ArrayList<Double>) { this.weights = weights }

    fun setAnnouncement(value: Int) { announcement = value }
}
