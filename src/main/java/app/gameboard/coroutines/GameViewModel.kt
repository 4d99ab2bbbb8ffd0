/*
 * Holds Compose state for a four-seat card table and turns game events into card moves on the
 * shared table held by the Game singleton. On construction it registers itself on Game, reads
 * whether the deal already has tricks, builds the reaction list and marks the deal as not ready.
 * Deal and round methods turn hands or the deck into CardModel lists and pass them to the
 * table to animate. Play methods filter table cards by their place and move them between hand,
 * center and seats, while score and visibility values are exposed as MutableState for the UI to
 * observe.
 */
package app.gameboard.coroutines

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.viewModelScope
import app.ads.AdService
import app.jallalor.ai.OrderedCard
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.Hand
import app.display.scaleFont
import app.multiplayer.Game
import app.nav.AppViewModel
import app.ads.SoundManager
import cards.Card
import cards.Card.Suit
import cards.CardModel
import cards.CardModel.CardZone
import com.velteno.common.network.model.Player
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameViewModel() : cards.GameViewModel() {

    companion object {

        /**
         * Built once, when the companion is first used, from scaleFont, and shared by every
         * instance through the getters below.
         */
        private val cardSpacingRange: Size =
            Size(
                130.scaleFont(),
                150.scaleFont()
            )
        private val cardSize: Float = 30.scaleFont()

        fun getCardSize(): Float {
            return cardSize
        }

        fun getCardSpacingRange(): Size {
            return cardSpacingRange
        }
    }

    private val users = mutableStateOf(listOf<Player>())

    private var reactionVisible = mutableStateOf(false)
    private var chatVisible = mutableStateOf(false)
    private var hasTrick = mutableStateOf<Boolean>(false)
    private var bannerVisible = mutableStateOf(false)
    private var actionEnabled = mutableStateOf(true)
    private var scoreVisible = mutableStateOf(false)
    // The AFK overlay: set when the engine plays for the local seat whose AFK time ran out
    val isPassVisible = mutableStateOf(false)
    private var suitOptions = mutableStateListOf<Suit>()
    private val team1Score = mutableStateOf("0")
    private val team2Score = mutableStateOf("0")
    private val team1Points = mutableStateOf("0")
    private val team2Points = mutableStateOf("0")

    /**
     * Both casts of deal to MultiplayerGame throw ClassCastException if the deal is some other
     * type.
     * hasTrick starts true only when the deal already holds at least one trick; the team scores
     * start from the deal's (a continued game's totals).
     */
    init {
        Game.instance.extraSave = this
        hasTrick.value = (Game.instance.deal as MultiplayerGame).tricks.size > 0
        (Game.instance.deal as MultiplayerGame).updateScoreView(false)
        // The eight default reactions always come first. Unlocked items starting with "r" are
        // appended after them in the order the user holds them. With no player loaded, only the
        // defaults remain.
        reactions.addAll(listOf("r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7"))
        // Add the reactions the user has unlocked
        AppViewModel.instance.config.value?.items?.forEach {
            if (it.startsWith("r")) {
                reactions.add(it)
            }
        }
        (Game.instance.deal as MultiplayerGame).ready = false
    }

    fun getSuitOptions(): SnapshotStateList<Suit> {
        return suitOptions
    }

    fun getTeam1Score(): MutableState<String> {
        return team1Score
    }

    fun getTeam2Score(): MutableState<String> {
        return team2Score
    }

    fun getTeam1Points(): MutableState<String> {
        return team1Points
    }

    fun getTeam2Points(): MutableState<String> {
        return team2Points
    }

    /**
     * Does nothing when there is no table. Otherwise every card placed in Hand is sent to the
     * CurrentPlayer seat.
     */
    fun moveHandToCurrent() {
        Game.instance.table?.move(
            Game.instance.table?.cards?.filter { it.position == CardZone.Hand }
                ?: emptyList(),
            CardZone.CurrentPlayer
        )
    }

    /**
     * startIndex keeps counting across hands, so indexes are unique over the whole table. For
     * example, two hands of 8 cards get indexes 0 to 7 at CurrentPlayer and 8 to 15 at Player1. A
     * fifth hand or later falls back to CurrentPlayer.
     */
    fun setupHands(hands: ArrayList<Hand>) {
        var startIndex = 0
        var playerIndex = 0
        val allItems = ArrayList<ArrayList<CardModel>>()
        for (h in hands) {
            val type = when (playerIndex) {
                0 -> CardZone.CurrentPlayer
                1 -> CardZone.Player1
                2 -> CardZone.Player2
                3 -> CardZone.Player3
                else -> CardZone.CurrentPlayer
            }
            playerIndex++

            val items = ArrayList<CardModel>()
            for (c in h.discards) {
                val translation = CardModel.CardAnimations()
                items.add(
                    CardModel(
                        id = startIndex,
                        position = type,
                        isReturned = false,
                        card = c,
                        transformation = translation,
                    )
                )
                startIndex++
            }
            allItems.add(items)
        }
        (Game.instance.table as GameBoardViewModel).dealHands(allItems)
    }

    /**
     * An icon is resolved only when exactly three suit options exist, as refreshSuits leaves them
     * after a last card. index must then be 0 to 2. Any other count, or a drawable that
     * getIdentifier cannot find (it returns 0), gives -1.
     */
    fun getSuitIconId(index: Int, context: Context): Int {
        var iconId = 0
        if (suitOptions.size == 3) {
            iconId = when (suitOptions[index]) {
                Suit.Diamond -> context.resources.getIdentifier(
                    "ic_diamond",
                    "drawable",
                    context.packageName
                )

                Suit.Heart -> context.resources.getIdentifier(
                    "ic_heart",
                    "drawable",
                    context.packageName
                )

                Suit.Spade -> context.resources.getIdentifier(
                    "ic_spade",
                    "drawable",
                    context.packageName
                )

                Suit.Club -> context.resources.getIdentifier(
                    "ic_club",
                    "drawable",
                    context.packageName
                )

                else -> 0
            }
        }
        return if (iconId == 0) {
            -1
        } else {
            iconId
        }
    }

    /**
     * The list is rebuilt from scratch in the fixed order Heart, Spade, Diamond, Club, leaving out
     * the last card's suit. For example, a Spade last card gives Heart, Diamond, Club. With no
     * last card the list stays empty, and getSuitIconId returns -1.
     */
    fun refreshSuits() {
        val card = (Game.instance.deal as MultiplayerGame).lastCard
        suitOptions.clear()
        if (card != null) {
            if (card.suit != Suit.Heart) {
                suitOptions.add(Suit.Heart)
            }
            if (card.suit != Suit.Spade) {
                suitOptions.add(Suit.Spade)
            }
            if (card.suit != Suit.Diamond) {
                suitOptions.add(Suit.Diamond)
            }
            if (card.suit != Suit.Club) {
                suitOptions.add(Suit.Club)
            }
        }
    }

    fun getHasTrick(): MutableState<Boolean> {
        return hasTrick
    }

    fun getChatVisible(): MutableState<Boolean> {
        return chatVisible
    }

    fun getReactionVisible(): MutableState<Boolean> {
        return reactionVisible
    }

    fun getActionEnabled(): MutableState<Boolean> {
        return actionEnabled
    }

    fun getScoreVisible(): MutableState<Boolean> {
        return scoreVisible
    }

    fun getBannerVisible(): MutableState<Boolean> {
        return bannerVisible
    }

    /**
     * Asks for an interstitial ad before closing the menu, settings, history, reaction picker and
     * banner.
     */
    fun hideDialogs() {
        AdService.instance.showInterstitial()
        menuVisible.value = false
        settingsVisible.value = false
        historyVisible.value = false
        reactionPickerVisible.value = false
        bannerVisible.value = false
    }

    /**
     * Called when the game screen leaves: closes the quit dialog, the rewind view, the reaction
     * picker and the AFK overlay, and drops the game message.
     */
    fun release() {
        showDialog.value = false
        historyVisible.value = false
        reactionPickerVisible.value = false
        isPassVisible.value = false
        message.value = null
    }

    /**
     * For example, score 120 with scoreAdd 20 shows "120 (+20)", and a scoreAdd of zero or less
     * shows just "120". A positive status plays the success sound, a negative one plays failure,
     * and zero plays nothing.
     */
    fun updateTeam1Score(score: Int, scoreAdd: Int, points: Int, status: Int) {
        if (scoreAdd > 0) {
            team1Score.value = "$score (+$scoreAdd)"
        } else {
            team1Score.value = "${score}"
        }
        team1Points.value = "${points}"
        if (status > 0) {
            SoundManager.instance.playSuccess()
        } else if (status < 0) {
            SoundManager.instance.playFailure()
        }
    }

    /**
     * Same formatting and sound rules as updateTeam1Score, applied to the second team's states.
     */
    fun updateTeam2Score(score: Int, scoreAdd: Int, points: Int, status: Int) {
        if (scoreAdd > 0) {
            team2Score.value = "$score (+$scoreAdd)"
        } else {
            team2Score.value = "${score}"
        }
        team2Points.value = "${points}"
        if (status > 0) {
            SoundManager.instance.playSuccess()
        } else if (status < 0) {
            SoundManager.instance.playFailure()
        }

    }

    override fun dealCards() {

    }

    override fun endRound() {
        hideGameMessage()
    }

    override fun showMessage(errorMessage: String) {
        message.value = errorMessage
    }

    /**
     * While a reaction is on screen, new ones are dropped. This means only one three-second hide
     * timer runs at a time.
     */
    fun showReaction(reaction: String) {
        // Do not do anything if reaction is visible
        if (reactionVisible.value) return

        queue.reset()
        reactionPickerVisible.value = false
        reactionVisible.value = true
        Game.instance.deal.sendReaction(reaction, 0)
        // The timer runs in viewModelScope, so it is cancelled if the view model is cleared before
        // it fires.
        viewModelScope.launch {
            // Hide the reaction after three seconds
            delay(3000)
            reactionVisible.value = false
        }
    }

    /**
     * Cards are indexed in deck order. Each card is placed at the seat of the player whose hand
     * holds it, and cards in no hand stay Waiting.
     */
    override fun startRound() {
        val allItems = ArrayList<CardModel>()
        var index = 0
        for (c in Game.instance.deck.getAllCards()) {
            var type = CardZone.Waiting
            run test@{
                Game.instance.deal.players.forEach {
                    if ((it as GamePlayer).hand.discards.contains(c)) {
                        type = when (it.seat) {
                            0 -> CardZone.CurrentPlayer
                            1 -> CardZone.Player1
                            2 -> CardZone.Player2
                            3 -> CardZone.Player3
                            else -> CardZone.CurrentPlayer
                        }
                        // Leaves the forEach as soon as the owner is found, so the remaining
                        // players are not checked.
                        return@test
                    }
                }
            }
            val translation = CardModel.CardAnimations()
            allItems.add(
                CardModel(
                    id = index,
                    position = type,
                    isReturned = false,
                    card = c,
                    transformation = translation,
                )
            )
            index++
        }
        Game.instance.table?.loadCards(allItems)
    }

    /**
     * Candidates are cards in Hand plus CurrentPlayer cards not yet selected. Each one that the
     * first player's hand may play against lastCards and the trump is returned and marked
     * selected.
     */
    override fun selectCards(lastCards: ArrayList<Card>): ArrayList<Card> {
        val cards = ArrayList<Card>()
        val candidates = Game.instance.table?.cards?.filter {
            it.position == CardZone.Hand
                    || (it.position == CardZone.CurrentPlayer && !it.canPlay)
        } ?: emptyList()
        val player = Game.instance.deal.players.first()
        // The !! throws if no trump suit has been set for the deal yet.
        val trumpSuit = (Game.instance.deal as MultiplayerGame).trumpSuit!!
        candidates.forEachIndexed { index, it ->
            val hand = (player as GamePlayer).hand as Hand

            if (
                hand.canPlay(
                    card = (it.card as OrderedCard),
                    current = lastCards as ArrayList<OrderedCard>,
                    trump = trumpSuit
                )
            ) {
                cards.add(it.card)
                candidates[index].canPlay = true
            }
        }
        // The hand is rearranged with highlighting only when at least one card is playable.
        if (cards.size > 0) {
            (Game.instance.table as GameBoardViewModel).arrangeHand(big = true)
        }
        return cards
    }

    /**
     * Looks up each card's view on the table and sorts the views by their current x offset, so the
     * cards travel to the center in left-to-right order.
     */
    override fun playCards(cards: ArrayList<Card>, counter: Int) {
        Game.instance.table?.let { table ->
            val cardsToMove = cards.map { card ->
                table.findCardView(card)
            }.sortedBy {
                it.transformation.offset.value.x
            }
            table.move(
                cards = cardsToMove,
                place = CardZone.Center
            )
        }
    }

    override fun playCard(position: Int) {
        // The seat is taken from CardZone's declaration order, shifted by two. Position 0 maps to
        // the third declared constant.
        val type = CardZone.values()[position + 2]
        val cardsToMove = Game.instance.table?.cards?.filter {
            it.position == CardZone.Center
        } ?: emptyList()

        // Stop current player from highlighting as the option
        Game.instance.deal.players.forEach {
            if (it.isActive) {
                it.isActive = false
            }
        }

        // All cards currently in Center are swept to the chosen seat with the clear-table sound.
        SoundManager.instance.playClearTable()
        Game.instance.table?.move(
            cards = cardsToMove,
            place = type
        )
    }

    /**
     * Returns early when there is no table. Otherwise it clears the selection flag on every Hand
     * card and then recomputes the hand layout without animation.
     */
    override fun nextTurn() {
        val currentPlayer =
            Game.instance.table ?: return
        val playerCards = ArrayList<CardModel>()
        currentPlayer.cards.forEach {
            if (it.position == CardZone.Hand) {
                playerCards.add(it)
            }
        }
        for (i in playerCards.indices) {
            playerCards[i].canPlay = false  // Unselect one by one
        }

        currentPlayer.computeHand(false)
    }

    /**
     * Captures the message shown now and clears it after two seconds only if it has not changed.
     * For example, if message A is replaced by B within two seconds, A's timer finds B and leaves
     * it.
     */
    fun hideGameMessage() {
        // Remove message after 2 seconds
        val t = message.value
        viewModelScope.launch {
            delay(2000)
            // Do not do anything if message has already changed
            if (t == message.value) {
                message.value = null
            }
        }
    }

}
