package app.gameboard.coroutines

import androidx.lifecycle.viewModelScope
import app.jallalor.ai.CardOrderedGame
import app.jallalor.ai.GameDeal
import app.jallalor.ai.Hand
import app.jallalor.ai.TrumpSuit
import app.jallalor.stateMachine.TakeState
import app.gameboard.model.CardAnimationState
import app.multiplayer.Game
import cards.TableView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import metrics.toPixels
import timing.secondsToMillis
import java.lang.ref.WeakReference

/**
 * Every layout below reads sizes from TableView.layout and the current game from Game.provider at
 * call time.
 */
class GameBoardViewModel : TableView() {

    // ----------------------------------------------------------------------------------//
    // region Initialization -                                                                   //
    // ----------------------------------------------------------------------------------//
    init {
        Game.provider.get().register(this)
    }

    // ----------------------------------------------------------------------------------//
    // region Animate hand                                                                    //
    // ----------------------------------------------------------------------------------//

    /**
     * Deal hands initial cards
     */
    internal fun layoutHand(cards: ArrayList<CardAnimationState>, delay:Int = 150) {
        // Compute hand position on current screen
        val margin = TableView.layout.cardWidth() * 8f
        // Eight card widths make the full row; starting half a row left plus half a card centres
        // slot 0, so slots 0 to 7 sit at -3.5w to +3.5w.
        val xPosition = -margin / 2 + TableView.layout.cardWidth() / 2
        // Works out to width/2 + cardHeight/2 - margin; e.g. width 1000, height 150, margin 10
        // gives 565.
        val yPosition = width / 2f - TableView.layout.cardSize().height / 2 + (TableView.layout.cardSize().height - TableView.layout.margin())

        // Move cards from deck to hand
        var xOffset: Float
        var delayIncrement: Int
        // Iterates over a copy so the loop is unaffected if the list changes while animations are
        // launched.
        cards.toList().forEachIndexed { index, card ->
            // Cards are placed starting from the fifth slot
            val count = index + 5
            // Index 0 lands in slot 5 at -3.5w + 5w = 1.5w, so three cards fill slots 5 to 7 at
            // the right end of the row.
            xOffset = xPosition + count * TableView.layout.cardWidth()
            // The stagger grows with the slot, not the index: with delay 150 the first card waits
            // 750 ms, the next 900 ms.
            delayIncrement = delay * count
            card.setIndex(count)
            // A zero delay takes the untimed variants so cards are placed at once.
            if (delay==0) {
                animationScope.launch { layoutAnimation1(card) }
                animationScope.launch { moveAlphaResetLate(card) }
                animationScope.launch { layoutPosition1(card, xOffset, yPosition) }
            } else {
                animationScope.launch { layoutAnimation2(card, delay, delayIncrement) }
                animationScope.launch { layoutMoveAlphaResetLate(card, delay, delayIncrement) }
                animationScope.launch { layoutPosition2(card, xOffset, yPosition, delay, delayIncrement) }
            }
        }
    }


    /**
     * Collect hand cards
     */
    private fun collectHandCards() {
        // Build list of cards in hand
        val handCards = cards.filter { card: CardAnimationState -> card.place == CardAnimationState.CardPlace.Hand }
        // Keep a weak reference to the current game
        val players = WeakReference(Game.provider.get().game)
        // Run animation
        animationScope.launch { collectHandCardsRoutine(players, handCards) }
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
        val handCards = sortCards(cardList.filter { card -> card.place == CardAnimationState.CardPlace.Hand })

        // Compute hand position on current screen
        val margin = TableView.layout.cardWidth() * if (big) handCards.size.toFloat() else 8f
        val xPosition = -margin / 2 + TableView.layout.cardWidth() / 2
        val yPosition = width / 2f - TableView.layout.cardSize().height / 2 + (TableView.layout.cardSize().height - TableView.layout.margin())

        // Move cards from deck to hand
        handCards.toList().forEachIndexed { index, card: CardAnimationState ->
            val xOffset1 = xPosition + index * TableView.layout.cardWidth()
            card.setIndex(index)
            // Zero delay places cards instantly; resumeDidEnd uses this path.
            if (delay==0) {
                animationScope.launch { moveAnimation1(card) }
                animationScope.launch { moveAnimation2(card) }
                animationScope.launch { moveAnimation3(card, xOffset1, yPosition) }
            } else {
                animationScope.launch { moveAnimation4(card, delay) }
                animationScope.launch { moveAnimation5(card, delay) }
                animationScope.launch { moveAnimation6(card, xOffset1, yPosition, delay) }
            }
        }
    }

    /**
     * Sort hand Cards
     */
    private fun sortCards(cardList: List<CardAnimationState>): ArrayList<CardAnimationState> {
        // The current game must be a GameDeal and each card a CardOrderedGame, or the casts throw;
        // with no trump chosen yet, cards are ranked as if hearts were trump.
        val orderedTrump = (Game.provider.get().game as GameDeal).trumpSuit ?: TrumpSuit.Heart
        val sortedList = ArrayList<CardAnimationState>()
        sortedList.addAll(cardList)

        // Adjacent-swap sort that restarts from the front after every swap; it stops only when no
        // card is weaker than the one after it, so the strongest card ends up first.
        var count = 0
        while (count < sortedList.size) {
            val previous = maxOf(count - 1, 0)
            val item1 = sortedList[previous]
            val item2 = sortedList[count]
            if (Hand.isWeaker(item1.card as CardOrderedGame, item2.card as CardOrderedGame, orderedTrump)) {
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
    override fun move(cards: List<CardAnimationState>, to: CardAnimationState.CardPlace, rearrange: Boolean) {
        // Direct cards to place
        if (cards.isEmpty()) return
        // All cards are treated as coming from the first card's place; the empty check above keeps
        // this call from throwing.
        val fromPlace = cards.first().place
        val rearrangeHand = fromPlace == CardAnimationState.CardPlace.Hand || to == CardAnimationState.CardPlace.Hand
        // One random rotation from -2 to 2 is shared by every card in this call.
        val rotation = (-2..2).random().toFloat()
        // A single half-second duration drives every timed animation in this move.
        val delay = secondsToMillis(0.5).toInt()
        cards.forEach { card ->
            when (to) {
                CardAnimationState.CardPlace.Center -> {
                    // Offset the card towards the side it comes from
                    var offsetX = 0f
                    var offsetY = 0f
                    val offset = toPixels(40)
                    // Cards from the hand or current player shift down by the offset; Player2
                    // shifts up, Player1 left, Player3 right. With 40 px, Player1 gives (-40, 0).
                    if (fromPlace != CardAnimationState.CardPlace.Hand && fromPlace != CardAnimationState.CardPlace.CurrentPlayer) {
                        if (fromPlace == CardAnimationState.CardPlace.Player2) {
                            offsetY -= offset
                        } else if (fromPlace == CardAnimationState.CardPlace.Player1) {
                            offsetX -= offset
                        } else if (fromPlace == CardAnimationState.CardPlace.Player3) {
                            offsetX += offset
                        }
                    } else {
                        offsetY = offset
                    }
                    // Run animation
                    card.setIndex(zIndex)
                    card.setPlace(CardAnimationState.CardPlace.Center)
                    card.setVisible(true)
                    // All cards in one call get the same turn value, since turn is bumped once
                    // after the loop.
                    card.setAlpha(turn)
                    // While resuming, the untimed variants place cards immediately.
                    if (rearrange && !Game.provider.get().game.resuming) {
                            animationScope.launch { moveCoroutine27(card, rotation, delay) }
                            animationScope.launch { moveCoroutine28(card, delay) }
                            animationScope.launch { moveCoroutine29(card, offsetX, offsetY, delay) }
                    } else {
                        animationScope.launch { moveCoroutine30(card) }
                        animationScope.launch { moveCoroutine31(card, rotation) }
                        animationScope.launch { moveCoroutine32(card, offsetX, offsetY) }
                    }
                    // Increase z index
                    zIndex += 1
                }

                // Only the place changes here; the arrangeHand call at the end lays out the hand.
                CardAnimationState.CardPlace.Hand -> { card.setPlace( CardAnimationState.CardPlace.Hand)
                }

                CardAnimationState.CardPlace.Player1 -> {
                    card.setIndex(card.order)
                    card.setPlace(CardAnimationState.CardPlace.Player1)
                    if (rearrange && !Game.provider.get().game.resuming) {
                        animationScope.launch { moveCoroutine7(card, delay) }
                        animationScope.launch { moveCoroutine8(card, delay) }
                        animationScope.launch { moveCoroutine9(card, this@GameBoardViewModel, delay) }
                    } else {
                        animationScope.launch { moveCoroutine10(card) }
                        animationScope.launch { moveCoroutine11(card) }
                        animationScope.launch { moveCoroutine12(card, this@GameBoardViewModel) }
                    }
                }

                CardAnimationState.CardPlace.Player2 -> {
                    card.setIndex(card.order)
                    card.setPlace(CardAnimationState.CardPlace.Player2)
                    if (rearrange && !Game.provider.get().game.resuming) {
                            animationScope.launch { moveCoroutine13(card, delay) }
                            animationScope.launch { moveCoroutine14(card, delay) }
                            animationScope.launch { moveCoroutine15(card, this@GameBoardViewModel, delay) }
                    } else {
                        animationScope.launch { moveCoroutine16(card) }
                        animationScope.launch { moveCoroutine17(card) }
                        animationScope.launch { moveCoroutine18(card, this@GameBoardViewModel) }
                    }
                }

                CardAnimationState.CardPlace.Player3 -> {
                    card.setIndex(card.order)
                    card.setPlace(CardAnimationState.CardPlace.Player3)
                    if (rearrange && !Game.provider.get().game.resuming) {
                            animationScope.launch { moveCoroutine19(card, delay) }
                            animationScope.launch { animateToPlayer3(card, delay) }
                            animationScope.launch { moveCoroutine21(card, this@GameBoardViewModel, delay) }
                    } else {
                        animationScope.launch { moveCoroutine24(card) }
                        animationScope.launch { moveCoroutine25(card) }
                        animationScope.launch { moveCoroutine26(card, this@GameBoardViewModel) }
                    }
                }

                CardAnimationState.CardPlace.CurrentPlayer -> {
                    card.setIndex(card.order)
                    card.setPlace(CardAnimationState.CardPlace.CurrentPlayer)
                    if (rearrange && !Game.provider.get().game.resuming) {
                        animationScope.launch { moveCoroutine1(card, delay) }
                        animationScope.launch { moveCoroutine2(card, delay) }
                        animationScope.launch { moveCoroutine3(card, this@GameBoardViewModel, delay) }
                    } else {
                        animationScope.launch { moveCoroutine4(card) }
                        animationScope.launch { moveCoroutine5(card) }
                        animationScope.launch { moveCoroutine6(card, this@GameBoardViewModel) }
                    }
                }

                else -> {
                    // do nothing
                }
            }
        }

        // Counted once per move to the centre, however many cards moved.
        if (to == CardAnimationState.CardPlace.Center) {
            turn += 1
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
        if (Game.provider.get().game.eventQueue.value is TakeState) {
            cardsAreInTheCenter = false
        }
        // Both run with zero delay so cards jump into place; animateHand does nothing if the game
        // is still flagged as resuming.
        animationScope.launch { animateHand(false, 0) }
        animationScope.launch { arrangeHand(0, cardsAreInTheCenter) }
    }

    /**
     * OnClick
     */
    override fun onCardClicked(cardViewModel:CardAnimationState) {
        // Do not click if not in game
        if (Game.provider.get().game.players.isEmpty()) return
        // Do not click if cards are not in hand
        if (cardViewModel.place != CardAnimationState.CardPlace.Hand) return
        // Play the clicked card
        playCards(arrayListOf(cardViewModel))
    }

    /**
     * Start dealing hands
     */
    fun dealHands(hands: ArrayList<ArrayList<CardAnimationState>>) {
        viewModelScope.launch{ dealHandsRoutine(hands, this@GameBoardViewModel) }
    }

    // endregion

    /**
     * Reset the highlight of every card
     */
    open fun resetHighlight() {
        // One launch per card, so all highlights reset in parallel.
        cards.forEach { card ->
            animationScope.launch { resetCardHighlight(card, this@GameBoardViewModel) }
        }
    }

    override fun compute() {
        viewModelScope.launch {
            // The 1 s and 0.5 s pauses apply only to a live game; a resumed game goes straight to
            // endResume.
            if (!Game.provider.get().game.resuming) {
                delay(1000L)

                // reset cards
                resetHighlight()
                delay(500L)
            }
            // Every card is marked selected on both paths.
            cards.forEach { card: CardAnimationState ->
                card.setSelected(true)
            }
            // Skip the animations when resuming
            if (Game.provider.get().game.resuming) {
                endResume()
            } else {
                // Animate hand cards
                animateHand()

                // wait
                delay(1500L)

                // Align hand cards
                arrangeHand(big = false)

                // wait
                delay(300L)
                // Reached only after the 1.5 s and 0.3 s waits; the launched animations may still
                // be running.
                endResume()
            }
        }
    }

    /**
     * Animate hand
     */
    override fun animateHand(highlightCartouches: Boolean, delay: Int) {
        // Skipped while resuming; resumeDidEnd lays the hand out instead.
        if (Game.provider.get().game.resuming) return
        val handCards = cards.filter { card -> card.place == CardAnimationState.CardPlace.Hand }
        val margin = TableView.layout.cardWidth() * 8f
        val xPosition = -margin / 2 + TableView.layout.cardWidth() / 2
        val yPosition = width / 2f - TableView.layout.cardSize().height / 2 + (TableView.layout.cardSize().height - TableView.layout.margin())
        handCards.toList().forEachIndexed { index, card: CardAnimationState ->
            val xOffset1 = xPosition + index * TableView.layout.cardWidth()
            // Each card starts delay*index later: with delay 100 the fourth card waits 300 ms.
            val delayIncrement = delay * index
            card.setIndex(index)
            if (delay==0) {
                animationScope.launch { computeAnimation1(card) }
                animationScope.launch { computeAnimation2(card) }
                animationScope.launch { computeAnimation3(card, xOffset1, yPosition) }
            } else {
                animationScope.launch { computeAnimation4(card, delay, highlightCartouches, delayIncrement) }
                animationScope.launch { computeAnimation5(card, delay, highlightCartouches, delayIncrement) }
                animationScope.launch { computeAnimation6(card, xOffset1, yPosition, delay, highlightCartouches, delayIncrement) }
            }
        }
    }

    /**
     * On highlight result
     */
    override fun resetHighlightDialog(cards:ArrayList<CardAnimationState>) {
        super.resetHighlightDialog(cards)
        // Set dialog as invisible
        val gameViewModel = Game.provider.get().viewModel
        // If there is no view model or dialog, there is nothing to hide.
        val dialog = gameViewModel?.dialog
        dialog?.visible?.value = false
    }

}
