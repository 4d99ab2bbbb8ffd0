/*
 * Holds the shared card list and layout measurements for a game board and moves card views in
 * response to the deal kept by GameController. Subclasses supply move, layoutCards, computeHand
 * and onCardSelected; this class fills the list through setCards, which then calls layoutCards. It
 * also runs hand-throw, resume and play flows. Every animation is launched on coroutineScope,
 * which must be assigned before throwHand, dispatchDealReady or resumeDidEnd runs.
 */
package app.gameboard

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.ViewModel
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameController
import cards.CardModel
import cards.CardModel.CardZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import screen.Dimensions
import java.lang.ref.WeakReference

abstract class GameBoardViewModelInterface : ViewModel() {
    /**
     * Replaced wholesale by reset and setCards, and returned directly by getCards, so callers get
     * this same list.
     */
    private var cards: ArrayList<CardModel> = arrayListOf()
    /**
     * Layout extents set from outside. reset leaves them unchanged, so they carry over to the next
     * deal.
     */
    private var handLength = 0f
    private var boardHeight = 0f
    private var seatIndex = 0
    private var handIndex = 0
    lateinit var coroutineScope: CoroutineScope
    //Layout helper properties
    companion object {
        /**
         * Computed once from Dimensions.instance.scale when the companion initialises, and shared
         * by every instance. The private setters keep them fixed for the life of the process.
         */
        var cardSize = Size(Dimensions.instance.scale * 102f, Dimensions.instance.scale * 150f)
            private set
        var cardWidth = Dimensions.instance.scale * 96f
            private set
        var cardHeight = Dimensions.instance.scale * 44f
            private set
        private var cardPadding = Dimensions.instance.scale * 24f

        var CardDimFactor = 0.9f
            private set
        private val margin = Dimensions.instance.scale * 24f
        val smallGap = Dimensions.instance.scale * 12f
    }

    abstract fun move(cards: List<CardModel>, to: CardZone, animate: Boolean = true)
    abstract fun layoutCards()
    abstract fun computeHand(animation: Boolean = true, order: Int = 150)
    /**
     * Does nothing while the deal is resuming. Otherwise it fans the given player's cards into a
     * stack at a quarter of the board away from centre, spaced by 0.8 of cardHeight.
     */
    open fun throwHand(playerIndex: Int) {
        if (!GameController.instance.deal.isResuming) {
            // Seat zones start at the third CardZone entry
            val zone = CardZone.values()[playerIndex + 2]
            val cards = GameController.instance.deal.playerModels[playerIndex].hand.handCards.map { findCard(it) }
            val offset = cardHeight * 0.8f
            // Total stack length. For 3 cards with cardHeight 50, offset is 40 and center is 120,
            // so in side seats y starts at -60 and the cards land at -60, -20 and 20.
            val center = offset * cards.size
            val scale = 0.8f
            val duration = 250
            when (zone) {
                CardZone.Player1 -> {
                    // A quarter of the hand length to the left. A handLength of 800 gives x =
                    // -200; Player3 mirrors this to +200.
                    val x = -(handLength * 0.5f / 2)
                    val y = -(center / 2)
                    cards.reversed().forEachIndexed { index, card ->
                        card.zIndex = index
                        val targetY = y + index * offset
                        // Rotation and scale snap at once, and the offset tweens over 250 ms. Each
                        // runs in its own coroutine, so they proceed concurrently rather than one
                        // after another.
                        coroutineScope.launch {
                            card.transformation.rotation.snapTo(90f)
                        }
                        coroutineScope.launch {
                            card.transformation.scale.snapTo(scale)
                        }
                        coroutineScope.launch {
                            card.transformation.offset.animateTo(Offset(x, targetY), tween(duration))
                        }
                    }
                }
                CardZone.Player3 -> {
                    val x = handLength * 0.5f / 2
                    val y = -(center / 2)
                    cards.reversed().forEachIndexed { index, card ->
                        card.zIndex = index
                        val targetY = y + index * offset
                        coroutineScope.launch {
                            card.transformation.rotation.snapTo(-90f)
                        }
                        coroutineScope.launch {
                            card.transformation.scale.snapTo(scale)
                        }
                        coroutineScope.launch {
                            card.transformation.offset.animateTo(Offset(x, targetY), tween(duration))
                        }
                    }
                }
                CardZone.Player2 -> {
                    // Player2 lays the cards out horizontally above centre. The extra half
                    // cardHeight shifts the row's start.
                    val x = -(center / 2) + cardHeight / 2
                    val y = -(boardHeight * 0.5f / 2)
                    cards.reversed().forEachIndexed { index, card ->
                        card.zIndex = index
                        val targetX = x + index * offset
                        coroutineScope.launch {
                            card.transformation.rotation.snapTo(0f)
                        }
                        coroutineScope.launch {
                            card.transformation.scale.snapTo(scale)
                        }
                        coroutineScope.launch {
                            card.transformation.offset.animateTo(Offset(targetX, y), tween(duration))
                        }
                    }
                }
                else -> {

                }
            }
        }
    }

    open fun reset() {
        cards = arrayListOf()
        handIndex = 0
        seatIndex = 0
    }

    /**
     * Sorting by viewModelIndex happens before layoutCards, so the subclass lays out the new list
     * in that order.
     */
    open fun setCards(cards: ArrayList<CardModel>) {
        this.reset()
        this.cards = ArrayList(cards.sortedWith(compareBy { it.card.viewModelIndex }))
        layoutCards()
    }

    /**
     * Only cards currently in the Hand zone are cleared. The hand is relaid without animation only
     * when animation is true.
     */
    fun unselectHandCards(animation: Boolean) {
        val hand = cards.filter { it.position == CardZone.Hand }
        var index = 0
        hand.forEach {
            hand[index].canPlay = false
            index++
        }
        if (animation) {
            computeHand(false)
        }
    }
    fun dispatchDealReady() {
        val hand = cards.filter { it.position == CardZone.Hand }
        // The deal is held weakly, so if it is collected during the delay, finished is skipped.
        val game = java.lang.ref.WeakReference(GameController.instance.deal)
        coroutineScope.launch {
            if (game.get()?.isResuming == false) {
                // Waits 150 ms per hand card, so 10 cards wait 1500 ms. A resuming deal finishes
                // immediately.
                delay((hand.size * 150).toLong())
            }
            game.get()?.finished()
        }
    }

    /**
     * Returns the first card matching suit, rank and deckIndex. With no match it indexes the list
     * by viewModelIndex, which throws if that index is outside the list.
     */
    fun findCard(from: Card): CardModel {
        cards.forEach {
            if (it.card.suit == from.suit &&
                it.card.rank == from.rank && it.card.deckIndex == from.deckIndex) {
                return it
            }
        }
        return cards[from.viewModelIndex]
    }

    fun getCards(): ArrayList<CardModel> {
        return cards
    }

    fun getBoardHeight(): Float {
        return boardHeight

    }

    fun getSeatIndex(): Int {
        return seatIndex
    }

    fun getHandIndex(): Int {
        return handIndex
    }

    fun setHandLength(length: Float) {
        handLength = length
    }

    fun setHandIndex(value: Int) {
        handIndex = value
    }

    fun setBoardHeight(h: Float) {
        boardHeight = h
    }

    fun getHandLength(): Float {
        return handLength
    }

    fun setSeatIndex(seat: Int) {
        seatIndex = seat
    }

    /**
     * Replaces the first player's hand with the given cards and builds a Play action for player 0.
     * The action is sent only when the session state exists and accepts it; otherwise nothing is
     * dispatched.
     */
    fun playCards(cards: ArrayList<CardModel>) {
        GameController.instance.deal.playerModels.first().hand.cards.clear()
        GameController.instance.deal.playerModels.first().hand.setCards(ArrayList(cards.map { it.card }))
        unselectHandCards(false)
        val action = GameAction(
            ActionType.Play,
            0,
            cards = GameController.instance.deal.playerModels.first().hand.cards)
        if (GameController.instance.deal.session.state?.canPlay(action) == true) {
            GameController.instance.deal.handleEvent(action)
        }
    }

    open fun hidePlayer1Cards() {
        cards.forEach {
            if (it.position == CardZone.Player1) {
                it.isVisible = false
            }
        }
    }

    /**
     * Snaps each card to the off-board edge of its zone, one coroutine per card.
     */
    open fun resumeDidEnd() {
        cards.forEach {
            coroutineScope.launch {
                when (it.position) {

                    // CurrentPlayer is the only branch that falls through to the position update
                    // below. Every other zone returns first.
                    CardZone.CurrentPlayer -> {
                        it.transformation.offset.snapTo(Offset(0F, boardHeight / 2 + cardSize.height / 2))
                    }
                    CardZone.Player1 -> {
                        it.transformation.offset.snapTo(Offset(-(handLength / 2 + cardSize.width / 2), 0F))
                        return@launch
                    }
                    CardZone.Player2 -> {
                        it.transformation.offset.snapTo(
                            Offset(0F, -(boardHeight / 2 + cardSize.height / 2)))
                        return@launch
                    }
                    CardZone.Player3 -> {
                        it.transformation.offset.snapTo(Offset(handLength / 2 + cardSize.width / 2, 0F))
                        return@launch
                    }
                    CardZone.Waiting -> {
                        it.transformation.offset.snapTo(Offset(0F, boardHeight / 2 + cardSize.height / 2))
                        return@launch
                    }
                    else -> {
                        return@launch
                    }
                }
                // Cards already played keep their zone, while unplayed CurrentPlayer cards move
                // back to the Hand zone.
                if (!it.isPlayed) {
                    it.position = CardZone.Hand
                }
            }
        }
    }
    abstract fun onCardSelected(card: CardModel)
}
