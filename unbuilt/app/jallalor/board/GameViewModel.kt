/*
 * Connects the card game's controller to the board's UI state. On creation it registers itself
 * with the GameController singleton and restores the trick flag, reactions and scoreboard.
 * Controller callbacks such as onCardsDealt, onTrumpSelected, onCardsPlayed and getPlayableCards
 * turn game data into CardModel moves on the controller's table. Observable fields hold scores,
 * suit choices, reactions and button visibility for the UI to read. Several methods cast the deal
 * to GameDeal and the table to GameBoardViewModel, so both must be of those types whenever those
 * methods run.
 */
package app.jallalor.board

import android.content.Context
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import app.ads.SoundManager
import app.jallalor.state.CardOrderedGame
import app.jallalor.state.GameDeal
import app.jallalor.state.GamePlayer
import app.gameboard.Hand
import app.gameboard.Card
import app.gameboard.GameBoardViewModelInterface
import app.network.RealtimeClient
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import jallalor.game.GameController
import cards.CardModel
import cards.CardModel.CardAnimations
import cards.CardModel.CardZone
import com.velteno.common.network.model.Player
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import u0.f_2
import u0.m_2

/**
 * Extends GameBoardViewModelInterface, whose menu, hint, reaction panel, player reactions and game
 * message state the methods below read and update.
 */
internal class GameViewModel : GameBoardViewModelInterface() {
    companion object {
        /**
         * Pixel value of 30dp, computed once when the companion is first used.
         */
        val spacing = DimensionUtils.dpToPx(30)

        /**
         * Built from the pixel sizes of 130dp and 150dp through m_2.a and stored as one Long.
         */
        val cardRange: Long = m_2.a(
            DimensionUtils.dpToPx(130),
            DimensionUtils.dpToPx(150),
        )
    }

    private val players = mutableStateOf(emptyList<Player>())
    val reactionShown = mutableStateOf(false)
    val isPassVisible = mutableStateOf(false)
    val hasPlayedCards = mutableStateOf(false)
    val isBidVisible = mutableStateOf(false)
    val isAutoPlayEnabled = mutableStateOf(true)
    val isTimerVisible = mutableStateOf(false)

    /**
     * Filled by fillSuitsExcludingTrump, which leaves three suits when a current card exists;
     * getSuitIconResId depends on that count.
     */
    val availableSuits = mutableStateListOf<Card.Suit>()
    /**
     * Score texts are strings so they can carry a gain suffix such as "12 (+3)".
     */
    val scoreTeamOne = mutableStateOf("0")
    val scoreTeamTwo = mutableStateOf("0")
    val roundPointsOne = mutableStateOf("0")
    val roundPointsTwo = mutableStateOf("0")

    init {
        GameController.getInstance().attachViewModel(this)
        // True when the current deal already has at least one trick, as when the board is rebuilt
        // partway through a deal.
        hasPlayedCards.value = (GameController.getInstance().deal as GameDeal).tricks.size > 0
        // Eight built-in reaction keys come first, and owned reactions are appended after them.
        playerReactions.addAll(listOf("r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7", ))

        val currentPlayer = AppViewModel.getInstance().playerState.value as Player?

        currentPlayer?.items?.forEach {
            // Only items starting with "r" count as reactions; a null player or null item list
            // adds nothing.
            if (it.startsWith("r")) {
                playerReactions.add(it)
            }
        }

        (GameController.getInstance().deal as GameDeal).updateScoreboard(showMessages = false)
    }

    /**
     * Moves player's cards to [CurrentPlayer] zone
     */
    fun assignHandToCurrentPlayer() {
        // Only cards still in the Hand zone are moved, and nothing happens while the table is
        // null.
        val zone = CardZone.CurrentPlayer
        GameController.getInstance().table?.moveCards(
            GameController.getInstance().table?.cards?.filter { it.position == CardZone.Hand }.orEmpty(),
            zone,
        )
    }

    /**
     * Builds one face-down CardModel list per hand, in hand order, numbering ids across all hands:
     * hands of 3 and 3 cards get ids 0-2 and 3-5. Indexes 0 to 3 go to the current player and
     * players 1 to 3, and any further hand also goes to CurrentPlayer. The lists are passed to
     * GameBoardViewModel.setPlayerCards.
     */
    fun setPlayerHands(hands: ArrayList<Hand>) {
        val playerCards = ArrayList<ArrayList<CardModel>>().also { cards ->
            var j = 0

            hands.forEachIndexed { index, hand ->
                val zone = when (index) {
                    0 -> CardZone.CurrentPlayer
                    1 -> CardZone.Player1
                    2 -> CardZone.Player2
                    3 -> CardZone.Player3
                    else -> CardZone.CurrentPlayer
                }

                val zoneCards = ArrayList<CardModel>()

                hand.cards.forEach { card ->
                    zoneCards.add(
                        CardModel(
                            id = j++,
                            transformation = CardAnimations(),
                            position = zone,
                            isRevealed = false,
                            card = card,
                        )
                    )
                }

                cards.add(zoneCards)
            }
        }

        (GameController.getInstance().table as GameBoardViewModel).setPlayerCards(playerCards)
    }


    /**
     * Looks up the drawable for the suit at index by resource name, but only when exactly three
     * suits are offered. Any other count, an unlisted suit or a missing resource (id 0) returns
     * -1. With three suits, index must be 0 to 2 or the list access throws.
     */
    fun getSuitIconResId(index: Int, context: Context): Int {
        return (if (availableSuits.size == 3) {
            when (availableSuits[index]) {
                Card.Suit.Diamond -> context.resources.getIdentifier("@drawable/ic_diamond", null, context.packageName)
                Card.Suit.Heart -> context.resources.getIdentifier("@drawable/ic_heart", null, context.packageName)
                Card.Suit.Spade -> context.resources.getIdentifier("@drawable/ic_spade", null, context.packageName)
                Card.Suit.Club -> context.resources.getIdentifier("@drawable/ic_club", null, context.packageName)
                else -> 0
            }
        } else 0).let { if (it == 0) -1 else it }
    }


    /**
     * Rebuilds availableSuits from the deal's current card in Heart, Spade, Diamond, Club order,
     * skipping that card's suit: a Spade gives Heart, Diamond, Club. With no current card the list
     * stays empty, so getSuitIconResId returns -1.
     */
    fun fillSuitsExcludingTrump() {
        val trumpCard = (GameController.getInstance().deal as GameDeal).currentCard

        availableSuits.clear()

        trumpCard?.let {
            // Add suits excluding trump
            if (it.suit != Card.Suit.Heart) availableSuits.add(Card.Suit.Heart)
            if (it.suit != Card.Suit.Spade) availableSuits.add(Card.Suit.Spade)
            if (it.suit != Card.Suit.Diamond) availableSuits.add(Card.Suit.Diamond)
            if (it.suit != Card.Suit.Club) availableSuits.add(Card.Suit.Club)
        }
    }

    /**
     * Resets the realtime client and hides the menu, score, hint, reaction panel and bid controls
     * before a new round.
     */
    fun resetRound() {
        RealtimeClient.getInstance().reset()
        isMenuShown.value = false
        isScoreShown.value = false
        isHintShown.value = false
        isReactionPanelOpen.value = false
        isBidVisible.value = false
    }

    /**
     * The suffix is shown only for a positive change: score 12 and change 3 give "12 (+3)", while
     * change 0 or -2 give "12". A positive soundMode plays the success sound, a negative one the
     * failure sound, and zero plays none.
     */
    fun updateTeamOneScore(score: Int, scoreChange: Int, roundIncome: Int, soundMode: Int) {
        scoreTeamOne.value = if (scoreChange > 0) "$score (+$scoreChange)" else score.toString()
        roundPointsOne.value = roundIncome.toString()

        when {
            soundMode > 0 -> SoundManager.getInstanceLazy().playSuccess()
            soundMode < 0 -> SoundManager.getInstanceLazy().playFailure()
        }
    }

    /**
     * Same rules as updateTeamOneScore, applied to the second team's fields.
     */
    fun updateTeamTwoScore(score: Int, scoreChange: Int, roundIncome: Int, soundMode: Int) {
        scoreTeamTwo.value = if (scoreChange > 0) "$score (+$scoreChange)" else score.toString()
        roundPointsTwo.value = roundIncome.toString()

        when {
            soundMode > 0 -> SoundManager.getInstanceLazy().playSuccess()
            soundMode < 0 -> SoundManager.getInstanceLazy().playFailure()
        }
    }

    /**
     * The destination is the CardZone at ordinal position + 2, so position 0 picks the third
     * declared zone. All players are made inactive, the clear-table sound plays, and then the
     * Center cards move to that zone.
     */
    override fun onTrumpSelected(position: Int) {
        val zone = CardZone.values()[position + 2]
        val cards = GameController.getInstance().table?.cards?.filter { it.position == CardZone.Center }.orEmpty()

        GameController.getInstance().deal.playerModels.forEach { player ->
            if (player.isActive) {
                player.isActive = false
            }
        }
        SoundManager.getInstanceLazy().playClearTable()

        GameController.getInstance().table?.moveCards(
            cards,
            zone,
        )
    }

    /**
     * Gives each deck card the zone of the first player model whose hand holds it; a card in no
     * hand stays in Waiting. Ids follow deck order from 0, and every deck card goes to
     * setPreparedCards face down.
     */
    override fun onCardsDealt() {
        val cards = ArrayList<CardModel>().also {
            val cards = GameController.getInstance().deck.getCards()
            var id = 0
            for (card in cards) {
                var destination = CardZone.Waiting

                for (model in GameController.getInstance().deal.playerModels) {
                    val contains = (model as GamePlayer).hand.cards.contains(card)

                    if (contains) {
                        destination = when (model.index) {
                            0 -> CardZone.CurrentPlayer
                            1 -> CardZone.Player1
                            2 -> CardZone.Player2
                            3 -> CardZone.Player3
                            else -> CardZone.CurrentPlayer
                        }
                        break
                    }
                }

                it.add(
                    CardModel(
                        id = id++,
                        transformation = CardAnimations(),
                        position = destination,
                        isRevealed = false,
                        card = card,
                    )
                )
            }
        }

        GameController.getInstance().table?.setPreparedCards(cards)
    }

    /**
     * Tests each local card on the table with the first player model's isLegalPlay, using the
     * cards already played and the trump. Legal cards are returned and flagged canPlay. The trump
     * must be set, or !! throws. The player is marked active only when at least one card is legal.
     */
    override fun getPlayableCards(lastCards: ArrayList<Card>): ArrayList<Card> {
        return ArrayList<Card>().also { list ->
            val myCards = GameController.getInstance().table?.cards?.filter {
                it.position == CardZone.Hand || it.position == CardZone.CurrentPlayer && !it.isPlayed
            }.orEmpty()
            val player = GameController.getInstance().deal.playerModels.first()
            val trump = (GameController.getInstance().deal as GameDeal).trump!!

            myCards.forEachIndexed { index, cardModel ->
                if (((player as GamePlayer).hand as Hand).isLegalPlay(cardModel.card as CardOrderedGame, lastCards, trump)) {
                    list.add(cardModel.card)
                    myCards[index].canPlay = true
                }
            }

            if (list.size > 0)
                (GameController.getInstance().table as GameBoardViewModel).setPlayerActive(
                    isActive = true,
                )
        }
    }

    /**
     * Captures the current message and clears it after two seconds only if it is still shown, so a
     * newer message is not cut short.
     */
    override fun hideGameMessage() {
        val message = gameMessage.value

        viewModelScope.launch {
            delay(2000)

            if (message == gameMessage.value) {
                gameMessage.value = null
            }
        }
    }

    /**
     * Cards move to Center in CardComparator order, not the order in which they arrive.
     */
    override fun onCardsPlayed(cards: ArrayList<Card>, position: Int) {
        GameController.getInstance().table?.let { table ->
            table.moveCards(
                cards.map { table.findCard(it) }.sortedWith(CardComparator()),
                CardZone.Center,
            )
        }
    }

    /**
     * Removes the canPlay flag from every card in the Hand zone, then unselects hand cards without
     * re-sorting them.
     */
    override fun clearHandSelection() {
        GameController.getInstance().table?.let { table ->
            val cards = table.cards.filter { it.position == CardZone.Hand }

            cards.forEachIndexed { index, cardModel ->
                cards[index].canPlay = false
            }

            table.unselectHandCards(sort = false)
        }
    }

    override fun onGameReset() {}

    /**
     * Ignores new reactions while one is showing. Otherwise it closes the panel, sends the
     * reaction with target 0 and allows another reaction after three seconds.
     */
    override fun showReaction(reaction: String) {
        if (reactionShown.value) return

        reactionPanel.close()
        isReactionPanelOpen.value = false

        reactionShown.value = true

        GameController.getInstance().deal.sendReaction(
            reaction = reaction,
            target = 0,
        )

        viewModelScope.launch {
            delay(3000)

            reactionShown.value = false
        }
    }

    /**
     * Sorts ascending by the value f_2.o returns for each card's current offset.
     */
    internal class CardComparator : Comparator<CardModel> {
        override fun compare(a: CardModel, b: CardModel): Int {
            return compareValues(
                f_2.o((a.transformation.offset.value as f_2).w()),
                f_2.o((b.transformation.offset.value as f_2).w()),
            )
        }
    }
}
