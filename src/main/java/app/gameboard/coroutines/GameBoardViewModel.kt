package app.gameboard.coroutines

import androidx.lifecycle.viewModelScope
import app.display.scaleSize
import app.jallalor.ai.OrderedCard
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.Hand
import app.jallalor.ai.TrumpSuit
import app.jallalor.stateMachine.TakeState
import app.multiplayer.Game
import app.settings.AnimationTiming
import cards.CardModel
import cards.CardModel.CardZone
import cards.TableView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Every layout below reads sizes from the TableView companion and the current game from
 * Game.instance at call time. The animations run in the table's coroutineScope; each layout
 * launches three per card (the bodies are this package's files), most on alpha, scale and offset.
 */
class GameBoardViewModel : TableView() {

    // ----------------------------------------------------------------------------------//
    // region Initialization -                                                                   //
    // ----------------------------------------------------------------------------------//
    init {
        Game.instance.table = this
    }

    // ----------------------------------------------------------------------------------//
    // region Animate hand                                                                    //
    // ----------------------------------------------------------------------------------//

    /**
     * Deal hands initial cards
     */
    internal fun layoutHand(cards: ArrayList<CardModel>, delay:Int = 150) {
        // Compute hand position on current screen
        val margin = TableView.cardWidth * 8f
        // Eight card widths make the full row; starting half a row left plus half a card centres
        // slot 0, so slots 0 to 7 sit at -3.5w to +3.5w.
        val xPosition = -margin / 2 + TableView.cardWidth / 2
        // Works out to handHeight/2 + cardHeight/2 - padding; e.g. handHeight 1000, height 150,
        // padding 10 gives 565.
        val yPosition = handHeight / 2f - TableView.cardSize.height / 2 + (TableView.cardSize.height - TableView.cardPadding)

        // Move cards from deck to hand
        // Iterates over a copy so the loop is unaffected if the list changes while animations are
        // launched.
        cards.toList().forEachIndexed { index, card ->
            // Cards are placed starting from the fifth slot
            val count = index + 5
            // Index 0 lands in slot 5 at -3.5w + 5w = 1.5w, so three cards fill slots 5 to 7 at
            // the right end of the row.
            val xOffset = xPosition + count * TableView.cardWidth
            // The stagger grows with the slot, not the index: with delay 150 the first card waits
            // 750 ms, the next 900 ms.
            val delayIncrement = delay * count
            card.zIndex = count
            // A zero delay takes the untimed variants so cards are placed at once.
            if (delay==0) {
                coroutineScope.launch { layoutAnimation1(card) }
                coroutineScope.launch { moveAlphaResetLate(card) }
                coroutineScope.launch { layoutPosition1(card, xOffset, yPosition) }
            } else {
                coroutineScope.launch { layoutAnimation2(card, delay, delayIncrement) }
                coroutineScope.launch { layoutMoveAlphaResetLate(card, delay, delayIncrement) }
                coroutineScope.launch { layoutPosition2(card, xOffset, yPosition, delay, delayIncrement) }
            }
        }
    }


    /**
     * Collect hand cards
     */
    internal fun collectHandCards() {
        // Build list of cards in hand
        val handCards = cards.filter { card: CardModel -> card.position == CardZone.Hand }
        // Keep a weak reference to the current game
        val players = WeakReference(Game.instance.deal)
        // Run animation
        coroutineScope.launch { collectHandCardsRoutine(players, handCards) }
    }
    // endregion

    // ----------------------------------------------------------------------------------//
    // region Arrange hand                                                                    //
    // ----------------------------------------------------------------------------------//
    /**
     * Arrange hand cards after taking/pass
     */
    fun arrangeHand(delay:Int = 300, big: Boolean) {
        // Sort hand
        val cardList = cards
        // Cards are sorted before positions are computed, so slot order follows card strength.
        val handCards = sortCards(cardList.filter { card -> card.position == CardZone.Hand })

        // Compute hand position on current screen
        val margin = TableView.cardWidth * if (big) handCards.size.toFloat() else 8f
        val xPosition = -margin / 2 + TableView.cardWidth / 2
        val yPosition = handHeight / 2f - TableView.cardSize.height / 2 + (TableView.cardSize.height - TableView.cardPadding)

        // Move cards from deck to hand
        handCards.toList().forEachIndexed { index, card: CardModel ->
            val xOffset1 = xPosition + index * TableView.cardWidth
            card.zIndex = index
            // Zero delay places cards instantly; resumeDidEnd uses this path.
            if (delay==0) {
                coroutineScope.launch { moveAnimation1(card) }
                coroutineScope.launch { moveAnimation2(card) }
                coroutineScope.launch { moveAnimation3(card, xOffset1, yPosition) }
            } else {
                coroutineScope.launch { moveAnimation4(card, delay) }
                coroutineScope.launch { moveAnimation5(card, delay) }
                coroutineScope.launch { moveAnimation6(card, xOffset1, yPosition, delay) }
            }
        }
    }

    /**
     * Sort hand Cards
     */
    private fun sortCards(cardList: List<CardModel>): ArrayList<CardModel> {
        // The current game must be a MultiplayerGame and each card an OrderedCard, or the casts
        // throw; with no trump chosen yet, cards are ranked as if hearts were trump.
        val orderedTrump = (Game.instance.deal as MultiplayerGame).trumpSuit ?: TrumpSuit.Heart
        val sortedList = ArrayList<CardModel>()
        sortedList.addAll(cardList)

        // Adjacent-swap sort that restarts from the front after every swap; it stops only when no
        // card is weaker than the one after it, so the strongest card ends up first.
        var count = 0
        while (count < sortedList.size) {
            val previous = maxOf(count - 1, 0)
            val item1 = sortedList[previous]
            val item2 = sortedList[count]
            if (Hand.isWeaker(item1.card as OrderedCard, item2.card as OrderedCard, orderedTrump)) {
                java.util.Collections.swap(sortedList, previous, count)
                // Set to 0 and then incremented below, so the scan resumes at index 1.
                count = 0
            }
            count += 1
        }

        return sortedList
    }

    // endregion

    // ----------------------------------------------------------------------------------//
    // region Move cards                                                                    //
    // ----------------------------------------------------------------------------------//

    /**
     * Move cards between front places
     */
    override fun move(cards: List<CardModel>, to: CardZone, rearrange: Boolean) {
        // Direct cards to place
        if (cards.isEmpty()) return
        // All cards are treated as coming from the first card's place; the empty check above keeps
        // this call from throwing.
        val fromPlace = cards.first().position
        val rearrangeHand = fromPlace == CardZone.Hand || to == CardZone.Hand
        // One random rotation from -2 to 2 is shared by every card in this call.
        val rotation = (-2..2).random().toFloat()
        // A single half-second duration drives every timed animation in this move.
        val delay = AnimationTiming.scaleDuration(0.5).toInt()
        cards.forEach { card ->
            when (to) {
                CardZone.Center -> {
                    // Offset the card towards the side it comes from
                    var offsetX = 0f
                    var offsetY = 0f
                    val offset = 40.scaleSize()
                    // Cards from the hand or current player shift down by the offset; Player2
                    // shifts up, Player1 left, Player3 right. With 40 px, Player1 gives (-40, 0).
                    if (fromPlace != CardZone.Hand && fromPlace != CardZone.CurrentPlayer) {
                        if (fromPlace == CardZone.Player2) {
                            offsetY -= offset
                        } else if (fromPlace == CardZone.Player1) {
                            offsetX -= offset
                        } else if (fromPlace == CardZone.Player3) {
                            offsetX += offset
                        }
                    } else {
                        offsetY = offset
                    }
                    // Run animation
                    card.zIndex = selectedIndex
                    card.position = CardZone.Center
                    card.isVisible = true
                    // All cards in one call get the same turn value, since turn is bumped once
                    // after the loop.
                    card.playCount = activePlayerIndex
                    // While resuming, the untimed variants place cards immediately.
                    if (rearrange && !Game.instance.deal.resuming) {
                            coroutineScope.launch { moveCoroutine27(card, rotation, delay) }
                            coroutineScope.launch { moveCoroutine28(card, delay) }
                            coroutineScope.launch { moveCoroutine29(card, offsetX, offsetY, delay) }
                    } else {
                        coroutineScope.launch { moveCoroutine30(card) }
                        coroutineScope.launch { moveCoroutine31(card, 1f) }
                        coroutineScope.launch { moveCoroutine32(card, offsetX, offsetY) }
                    }
                    // Increase z index
                    selectedIndex += 1
                }

                // Only the place changes here; the arrangeHand call at the end lays out the hand.
                CardZone.Hand -> { card.position = CardZone.Hand
                }

                CardZone.Player1 -> {
                    card.position = CardZone.Player1
                    if (rearrange && !Game.instance.deal.resuming) {
                        coroutineScope.launch { moveCoroutine7(card, delay) }
                        coroutineScope.launch { moveCoroutine8(card, delay) }
                        coroutineScope.launch { moveCoroutine9(card, this@GameBoardViewModel, delay) }
                    } else {
                        coroutineScope.launch { moveCoroutine10(card) }
                        coroutineScope.launch { moveCoroutine11(card) }
                        coroutineScope.launch { moveCoroutine12(card, this@GameBoardViewModel) }
                    }
                }

                CardZone.Player2 -> {
                    card.position = CardZone.Player2
                    if (rearrange && !Game.instance.deal.resuming) {
                            coroutineScope.launch { moveCoroutine13(card, delay) }
                            coroutineScope.launch { moveCoroutine14(card, delay) }
                            coroutineScope.launch { moveCoroutine15(card, this@GameBoardViewModel, delay) }
                    } else {
                        coroutineScope.launch { moveCoroutine16(card) }
                        coroutineScope.launch { moveCoroutine17(card) }
                        coroutineScope.launch { moveCoroutine18(card, this@GameBoardViewModel) }
                    }
                }

                CardZone.Player3 -> {
                    card.position = CardZone.Player3
                    if (rearrange && !Game.instance.deal.resuming) {
                            coroutineScope.launch { moveCoroutine19(card, delay) }
                            coroutineScope.launch { animateToPlayer3(card, delay) }
                            coroutineScope.launch { moveCoroutine21(this@GameBoardViewModel, card, delay) }
                    } else {
                        coroutineScope.launch { moveCoroutine24(card) }
                        coroutineScope.launch { moveCoroutine25(card) }
                        coroutineScope.launch { moveCoroutine26(card) }
                    }
                }

                CardZone.CurrentPlayer -> {
                    card.position = CardZone.CurrentPlayer
                    if (rearrange && !Game.instance.deal.resuming) {
                        coroutineScope.launch { moveCoroutine1(card, delay) }
                        coroutineScope.launch { moveCoroutine2(card, delay) }
                        coroutineScope.launch { moveCoroutine3(card, delay) }
                    } else {
                        coroutineScope.launch { moveCoroutine4(card) }
                        coroutineScope.launch { moveCoroutine5(card) }
                        coroutineScope.launch { moveCoroutine6(card, this@GameBoardViewModel) }
                    }
                }

                else -> {
                    // do nothing
                }
            }
        }

        // Counted once per move to the centre, however many cards moved.
        if (to == CardZone.Center) {
            activePlayerIndex += 1
        }

        // Any move into or out of the hand re-centres the remaining hand on its actual size, with
        // the same half-second duration.
        if (rearrangeHand) {
            arrangeHand(delay, true)
        }
    }

    // endregion

    // ----------------------------------------------------------------------------------//
    // region Resume                                                                                                           //
    // ----------------------------------------------------------------------------------//

    /**
     * Resume game, plug game and animate hand
     */
    override fun resumeDidEnd() {
        super.resumeDidEnd()
        // Detect cards are collected
        var cardsAreInTheCenter = true
        // During the taking phase the hand is laid out on the fixed eight-slot row instead of
        // being centred on its size.
        if (Game.instance.deal.eventQueue.current is TakeState) {
            cardsAreInTheCenter = false
        }
        // Both run with zero delay so cards jump into place; computeHand does nothing if the game
        // is still flagged as resuming.
        coroutineScope.launch { computeHand(false, 0) }
        coroutineScope.launch { arrangeHand(0, cardsAreInTheCenter) }
    }

    /**
     * OnClick
     */
    override fun selectCard(cardViewModel:CardModel) {
        // Do not click if not in game
        if (Game.instance.deal.players.isEmpty()) return
        // Do not click if cards are not in hand
        if (cardViewModel.position != CardZone.Hand) return
        // Play the clicked card
        dealCards(arrayListOf(cardViewModel))
    }

    /**
     * Start dealing hands
     */
    fun dealHands(hands: ArrayList<ArrayList<CardModel>>) {
        viewModelScope.launch{ dealHandsRoutine(hands) }
    }

    // endregion

    /**
     * Reset the highlight of every card
     */
    open fun resetHighlight() {
        // One launch per card, so all highlights reset in parallel.
        cards.forEach { card ->
            coroutineScope.launch { resetCardHighlight(card) }
        }
    }

    override fun onCardsChanged() {
        viewModelScope.launch {
            // The 1 s and 0.5 s pauses apply only to a live game; a resumed game goes straight to
            // dispatchDealReady.
            if (!Game.instance.deal.resuming) {
                delay(1000L)

                // reset cards
                resetHighlight()
                delay(500L)
            }
            // Every card is made visible on both paths.
            cards.forEach { card: CardModel ->
                card.isVisible = true
            }
            // Skip the animations when resuming
            if (Game.instance.deal.resuming) {
                dispatchDealReady()
            } else {
                // Animate hand cards
                computeHand()

                // wait
                delay(1500L)

                // Align hand cards
                arrangeHand(big = false)

                // wait
                delay(300L)
                // Reached only after the 1.5 s and 0.3 s waits; the launched animations may still
                // be running.
                dispatchDealReady()
            }
        }
    }

    /**
     * Animate hand
     */
    override fun computeHand(highlightCartouches: Boolean, delay: Int) {
        // Skipped while resuming; resumeDidEnd lays the hand out instead.
        if (Game.instance.deal.resuming) return
        val handCards = cards.filter { card -> card.position == CardZone.Hand }
        val margin = TableView.cardWidth * 8f
        val xPosition = -margin / 2 + TableView.cardWidth / 2
        val yPosition = handHeight / 2f - TableView.cardSize.height / 2 + (TableView.cardSize.height - TableView.cardPadding)
        handCards.toList().forEachIndexed { index, card: CardModel ->
            val xOffset1 = xPosition + index * TableView.cardWidth
            // Each card starts delay*index later: with delay 100 the fourth card waits 300 ms.
            val delayIncrement = delay * index
            card.zIndex = index
            if (delay==0) {
                coroutineScope.launch { computeAnimation1(card) }
                coroutineScope.launch { computeAnimation2(card) }
                coroutineScope.launch { computeAnimation3(card, xOffset1, yPosition) }
            } else {
                coroutineScope.launch { computeAnimation4(card, delay, highlightCartouches, delayIncrement) }
                coroutineScope.launch { computeAnimation5(card, delay, highlightCartouches, delayIncrement) }
                coroutineScope.launch { computeAnimation6(card, xOffset1, yPosition, delay, highlightCartouches, delayIncrement) }
            }
        }
    }

    /**
     * On highlight result
     */
    override fun loadCards(cards:ArrayList<CardModel>) {
        super.loadCards(cards)
        // Set dialog as invisible
        val gameViewModel = Game.instance.extraSave
        // If there is no view model, there is nothing to hide.
        gameViewModel?.showDialog?.value = false
    }

}
