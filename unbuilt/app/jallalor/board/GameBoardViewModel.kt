/*
 * Drives the card animations of a card-game table, turning deal and play events into offset,
 * alpha, scale and z-order changes on each card model's transformation. The constructor registers
 * the instance with the GameController singleton, which is then read for the current deal, its
 * resuming and complete flags, and the trump suit. Public entry points (layoutCards, dealHands,
 * moveCards, resumeDidEnd) set card positions at once, then launch animation coroutines; most
 * layout work starts three such coroutines per card that run concurrently. Hand layouts share one
 * geometry: cards sit one cardHeight apart, centred on a row of eight or the actual count. Fixed
 * delays order the layout and deal steps.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import jallalor.game.GameController
import cardlayout.CardLayout
import cards.CardModel
import kotlinx.coroutines.delay
import androidx.lifecycle.viewModelScope
import game.GameStateTake
import app.jallalor.state.CardOrderedGame
import app.jallalor.state.GameDeal
import app.jallalor.state.PlayerHand
import app.jallalor.state.Suit
import app.ui.metrics.DimensionUtils
import app.ui.time.TimeUtils
import cards.CardModel.CardLayoutPosition
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.math.max

abstract class GameBoardViewModel<T: CardModel>: GameBoardViewModelInterface<T>() {


	/**
	 * Snaps hideAlpha to fully transparent with no animation.
	 */
	private suspend fun hideHandCard(card: T) { card.transformation.hideAlpha.snapTo(0f) }
	private suspend fun restoreCardAlpha(card: T) { card.transformation.alpha.snapTo(1f) }
	/**
	 * Snaps the card just past the right edge of the hand, half a hand length plus half a card
	 * width from centre, on the horizontal midline.
	 */
	private suspend fun moveCardToTrick(card: T) {
		card.transformation.offset.snapTo(
			Offset((handLength / 2 + CardLayout.cardSize.width / 2), 0f)
		)
	}
	/**
	 * Puts a card at its dealing start point for its seat: below the board for the current player
	 * and waiting cards, left for Player1, above for Player2, right for Player3. Only the
	 * CurrentPlayer case also changes the zone, to Hand; waiting cards keep their zone, and any
	 * other zone leaves the card untouched.
	 */
	private suspend fun computeDistributionRoutine(card: T) {
		when (card.position) {
			CardModel.CardZone.CurrentPlayer -> {
				card.transformation.offset.snapTo(
					Offset(
						0f,
						boardHeight / 2 + CardLayout.cardSize.height / 2
					)
				)
				card.position = CardModel.CardZone.Hand
			}
			CardModel.CardZone.Player1 ->
				card.transformation.offset.snapTo(
					Offset(
						-(handLength / 2 + CardLayout.cardSize.width / 2),
						0f
					)
				)
			CardModel.CardZone.Player2 ->
				card.transformation.offset.snapTo(
					Offset(
						0f,
						-(boardHeight / 2 + CardLayout.cardSize.height / 2)
					)
				)
			CardModel.CardZone.Player3 ->
				card.transformation.offset.snapTo(
					Offset(
						handLength / 2 + CardLayout.cardSize.width / 2,
						0f
					)
				)
			CardModel.CardZone.Waiting ->
				card.transformation.offset.snapTo(
					Offset(
						0f,
						 boardHeight / 2 + CardLayout.cardSize.height / 2
					)
				)
			else -> { }
		}
	}

	/**
	 * Matches each dealt card to its board model through findModel and copies its zone, collecting
	 * player 0's models in deal order. For an incomplete deal it resets the layout, shows player
	 * 0's hand for 1.5 s, hides it, then gathers the hand cards; for a complete deal it gathers
	 * them at once.
	 */
	private suspend fun completeHands(
		concernedCards: ArrayList<ArrayList<CardModel>>
	) {
		val player0Hand = arrayListOf<T>()

		concernedCards.forEachIndexed { playerId, hand ->
			hand.forEach { card ->
				findModel(card.card).also {
					it.position = card.position
					// Index 0 of the outer list is taken to be player 0, whose cards are the only
					// ones arranged before gathering.
					if (playerId == 0) { player0Hand.add(it) }
				}
			}
		}

		if (!GameController.instance.deal.isComplete) {
			resetHandLayout()
			delay(500)
		}
		// Cards still in the Waiting zone stay hidden here, so only dealt cards appear.
		cards.forEach { if (it.position != CardModel.CardZone.Waiting) { it.isVisible = true }}
		//show every card that is not waiting

		if (GameController.instance.deal.isComplete) {
			//distribuer les cartes au joueur
			collectHandCards()

		} else {
			arrangeHand(player0Hand)
			delay(1500)

			//cacher les cartes
			setHandVisible(visible = false)
			delay(300)

			//distribuer les cartes au joueur
			collectHandCards()
		}

	}

	/**
	 * Slides the card down to the seat below the board; index is passed to tween as the duration
	 * in milliseconds, so a larger value means a slower move.
	 */
	private suspend fun moveCardToSeat(card: T, index: Int) {
		card.transformation.offset.animateTo(
			targetValue = Offset(
				0f,
				boardHeight / 2 + CardLayout.cardSize.height / 2
			),
			animationSpec = tween(index)
		)
	}

	private suspend fun showHandCard(card: T) {
		card.transformation.alpha.snapTo(1f)
	}

	private suspend fun hideCardAlpha(card: T) { card.transformation.hideAlpha.snapTo(0f) }

	/**
	 * Fades hideAlpha to zero over index milliseconds.
	 */
	private suspend fun fadeOutSeatCard(card: T, index: Int) {
		card.transformation.hideAlpha.animateTo(
			targetValue = 0f,
			animationSpec = tween(index)
		)
	}
	/**
	 * Fades alpha up to full over index milliseconds.
	 */
	private suspend fun fadeInSeatCard(card: T, index: Int) {
		card.transformation.alpha.animateTo(
			targetValue = 1f,
			animationSpec = tween(index)
		)
	}


    /**
     * Playable cards sit selectedLift higher than the rest of the row; with y = 400 and a lift of
     * 20 a playable card lands at 380.
     */
    private suspend fun reorganizeHandMove(card: CardModel, targetX : Float, targetY : Float) =
        card.transformation.offset.snapTo(Offset(targetX, targetY + if (card.canPlay) -selectedLift else 0f))

    private suspend fun moveFadeOut(card : CardModel) = card.transformation.run {
        alpha.snapTo(0f)
    }


    /**
     * Fades alpha to zero over the given number of milliseconds.
     */
    private suspend fun reorganizeHandFadeOut(card : CardModel, duration : Int) = card.transformation.alpha.animateTo(0f, tween(durationMillis = duration))

    /**
     * Parks the card centred just above the board's top edge, half a board plus half a card height
     * above centre.
     */
    private suspend fun moveSlideUp(card : CardModel) = card.transformation.run {
        offset.snapTo(Offset(0.0f, -(boardHeight / 2f + cardHeight.value / 2f)))
    }

    /**
     * Animates scale back to 1, not alpha, over the given number of milliseconds.
     */
    private suspend fun reorganizeHandFadeIn(card: CardModel, duration : Int) = card.transformation.scale.animateTo(1f, tween(durationMillis = duration))


    init {
        // Registering in the initializer means the controller can reach this board as soon as it
        // exists, before any cards are set.
        GameController.getInstance().setTable(this)
    }

    override fun setCards(cards: ArrayList<CardModel>) {
        super.setCards(cards)
        val ruleSet = GameController.getInstance().ruleSet
        // The safe-call chain skips the reset if the rule set, its settings or the trigger is
        // null.
        ruleSet?.settings?.trigger?.value = false
    }

    /**
     * Launches one coroutine per card and returns without waiting, so every card starts moving at
     * the same time.
     */
    fun distributeCards() {
        cardModels.forEach {
            animationScope.launch {
                ComputeDistributionRoutine(it, this@GameBoardViewModel)
            }
        }
    }

    fun dealHands(hands: ArrayList<ArrayList<CardModel>>) {
        viewModelScope.launch {
            CompleteHandsRoutine(hands, this@GameBoardViewModel)
        }
    }


    /**
     * Only a card in the Hand zone can be played, and only once the deal has player models; it is
     * played as a single-card list.
     */
    override fun onCardSelected(cardViewModel: CardModel) {
        if (GameController.getInstance().deal.playerModels.isEmpty()) {
            return
        }
        if (cardViewModel.position != CardLayoutPosition.Hand) {
            return
        }

        val cards = listOf(cardViewModel)

        playCards(cards)

    }


    /**
     * A fresh deal waits 1 s, sends cards to their seats, waits 0.5 s, builds the hand row and
     * then re-lays it without animation before announcing the deal ready. A resumed deal skips all
     * layout and announces readiness once every card is visible.
     */
    override fun layoutCards() {
        viewModelScope.launch {

            if (!GameController.getInstance().deal.isResuming) {
                delay(1000)
                // distributeCards returns before its animations finish; the following 500 ms delay
                // is what gives them time to run.
                distributeCards()
                delay(500)
            }

            cardModels.forEach {
                it.visible = true
            }

            if (GameController.getInstance().deal.isResuming) {
                dispatchDealReady()
                return@launch
            }

            computeHand()
            delay(1500)
            arrangeHand(animate = false)
            delay(300)
            dispatchDealReady()
        }
    }


    /**
     * Lays Hand cards left to right in their current list order, each later card drawn above the
     * earlier ones. With cardHeight 100 the row starts at -350, so index 3 lands at -50; with
     * duration 150 its staggered delay is 450 ms. A zero duration uses the immediate coroutines,
     * anything else the timed ones.
     */
    override fun computeHand(animate: Boolean, duration: Int) {
        if (GameController.getInstance().deal.isResuming) {
            return
        }
        // Nothing is laid out while a deal is being resumed.
        val handCards = cardModels.filter { it.position == CardLayoutPosition.Hand }

        val xOffset = cardHeight * 8

        val minOffsetX = -(xOffset / 2f) + cardHeight / 2f

        val scaleFactor = cardSize.height
        val heightOffset = scaleFactor - cardInset
        // This value is the vertical target: half the board plus half a card minus cardInset,
        // which puts the row near the bottom edge.
        val maxOffsetX = boardHeight / 2f - scaleFactor / 2f + heightOffset

        handCards.forEachIndexed { index, cardModel ->

            val newXPosition = minOffsetX + index * cardHeight
            val delay = duration * index
            cardModel.zIndex = index
            if (duration == 0) {
                animationScope.launch {
                    HideHandCard(cardModel)
                }
                animationScope.launch {
                    ShowHandCard(cardModel)
                }
                animationScope.launch {
                    ComputeHandSlideCoroutine(cardModel, newXPosition, maxOffsetX)
                }
            } else {
                animationScope.launch {
                    ComputeHandFadeOutCoroutine(cardModel, duration, animate, delay)
                }
                animationScope.launch {
                    ComputeHandFadeInCoroutine(cardModel, duration, animate, delay)
                }
                animationScope.launch {
                    ComputeHandSlideFadeCoroutine(cardModel, newXPosition, maxOffsetX, duration, animate, delay)
                }
            }
        }
    }

    /**
     * Uses the same eight-wide row as computeHand but starts at slot 5, so with cardHeight 100 the
     * first card goes to 150 and the second to 250. With the default 150 ms the first card's delay
     * is 750 ms.
     */
    internal fun placeCards(cards: ArrayList<CardModel>, duration: Int = 150) {
        val xOffset = cardHeight * 8

        val minOffsetX = -(xOffset / 2f) + cardHeight / 2f

        val scaleFactor = cardSize.height
        val heightOffset = scaleFactor - cardInset
        val maxOffsetX = boardHeight / 2f - scaleFactor / 2f + heightOffset

        cards.forEachIndexed { index, cardModel ->
            // slots are counted from the sixth position on
            val slot = index + 5
            val newXPosition = slot * cardHeight + minOffsetX
            val delay = duration * slot
            cardModel.zIndex = slot
            if (duration == 0) {
                animationScope.launch {
                    PlaceCardAlphaReset(cardModel)
                }
                animationScope.launch {
                    PlaceCardFadeIn(cardModel)
                }
                animationScope.launch {
                    PlaceCardMove(cardModel, newXPosition, maxOffsetX)
                }
            } else {
                animationScope.launch {
                    PlaceCardFadeOutTimed(cardModel, duration, delay)
                }
                animationScope.launch {
                    PlaceCardFadeInTimed(cardModel, duration, delay)
                }
                animationScope.launch {
                    PlaceCardMoveTimed(cardModel, newXPosition, maxOffsetX, duration, delay)
                }
            }
        }
    }

    /**
     * Moves a batch of cards to one zone, taking the starting zone from the first card only.
     * Positions and flags change at once and the animations follow; a resumed deal or animate =
     * false uses the immediate coroutines. Any move out of or into the hand re-lays the hand
     * afterwards.
     */
    override fun moveCards(cards: List<CardModel>, to: CardLayoutPosition, animate: Boolean) {
        // An empty batch changes nothing, including seatIndex.
        if (cards.isEmpty()) return

        val currentPosition = cards.first().position

        // The hand is re-laid whenever the batch leaves the hand or arrives in it.
        val finalStep = cards.first().position == CardLayoutPosition.Hand || to == CardLayoutPosition.Hand
        // A random whole value from -2 to 2, used as the tilt for a played card.
        val durationPerCard = (-2..2).random().toFloat()
        // Half a second in milliseconds, shared by every timed animation in this call.
        val duration = TimeUtils.secondsToMillis(0.5).toInt()


        cards.forEach {
            when (to) {
                CardLayoutPosition.Center -> {
                    var y = 0f
                    var x = 0f
                    // The played card stops 40 scaled units off centre towards the seat it came
                    // from: down for the hand or current player, up for Player2, left for Player1,
                    // right for Player3.
                    val scaledLinear = DimensionUtils.scaleLinear(40)

                    if (currentPosition == CardLayoutPosition.Hand || currentPosition == CardLayoutPosition.CurrentPlayer) {
                        y = scaledLinear
                    } else if (currentPosition == CardLayoutPosition.Player2) {
                        y -= scaledLinear
                    } else if (currentPosition == CardLayoutPosition.Player1) {
                        x -= scaledLinear
                    } else if (currentPosition == CardLayoutPosition.Player3) {
                        x += scaledLinear
                    }

                    // handIndex rises once per card played to the centre, so later cards stack
                    // above earlier ones.
                    it.zIndex = handIndex
                    it.position = CardLayoutPosition.Center
                    it.played = true
                    // Every card in one batch gets the same seatIndex; the counter only advances
                    // after the loop.
                    it.seatIndex = seatIndex

                    if (animate && !GameController.getInstance().deal.isResuming) {
                        animationScope.launch {
                            TiltCardTimed(it, durationPerCard, duration)
                        }
                        animationScope.launch {
                            MoveFadeInCoroutine(it, duration)
                        }
                        animationScope.launch {
                            MoveRaiseCardCoroutine(it, x, y, duration)
                        }
                    } else {
                        animationScope.launch {
                            MoveAlphaResetCoroutine(it)
                        }
                        animationScope.launch {
                            MoveAlphaToCoroutine(it, 1f)
                        }
                        animationScope.launch {
                            MoveCardUpAnimation(it, x, y)
                        }
                    }
                    handIndex++
                }

                CardLayoutPosition.Hand -> {
                    it.position = CardLayoutPosition.Hand
                }

                CardLayoutPosition.Player1 -> {
                    it.zIndex = it.zIndex
                    it.position = CardLayoutPosition.Player1

                    if (animate && !GameController.getInstance().deal.isResuming) {
                        animationScope.launch {
                            FadeOutCardTimed(it, duration)
                        }
                        animationScope.launch {
                            FadeInCardTimed(it, duration)
                        }
                        animationScope.launch {
                            OffsetCardOutOfViewTimed(it, this@GameBoardViewModel, duration)
                        }
                    } else {
                        animationScope.launch {
                            MoveAlphaFullCoroutine(it)
                        }
                        animationScope.launch {
                            FadeOutCard(it)
                        }
                        animationScope.launch {
                            OffsetCardOutOfView(it, this@GameBoardViewModel)
                        }
                    }
                }

                CardLayoutPosition.Player2 -> {
                    it.zIndex = it.zIndex
                    it.position = CardLayoutPosition.Player2
                    if (animate && !GameController.getInstance().deal.isResuming) {
                        animationScope.launch {
                            FadeOutCardTimedAlt(it, duration)
                        }
                        animationScope.launch {
                            FadeInCardDelayed(it, duration)
                        }
                        animationScope.launch {
                            OffsetCardUpTimed(it, this@GameBoardViewModel, duration)
                        }
                    } else {
                        animationScope.launch {
                            FadeInCard(it)
                        }
                        animationScope.launch {
                            MoveFadeOut(it)
                        }
                        animationScope.launch {
                            MoveSlideUp(it, this@GameBoardViewModel)
                        }
                    }
                }

                CardLayoutPosition.Player3 -> {
                    it.zIndex = it.zIndex
                    it.position = CardLayoutPosition.Player3
                    if (animate && !GameController.getInstance().deal.isResuming) {
                        animationScope.launch {
                            MoveAlphaTween(it, duration)
                        }
                        animationScope.launch {
                            ShowPlayer3CardTimed(it, duration)
                        }
                        animationScope.launch {
                            SlidePlayer3CardTimed(it, this@GameBoardViewModel, duration)
                        }
                    } else {
                        animationScope.launch {
                            ResetPlayer3CardAlpha(it)
                        }
                        animationScope.launch {
                            ShowPlayer3Card(it)
                        }
                        animationScope.launch {
                            MoveCardToTrick(it, this@GameBoardViewModel)
                        }
                    }
                }

                CardLayoutPosition.CurrentPlayer -> {
                    it.zIndex = it.zIndex
                    it.position = CardLayoutPosition.CurrentPlayer
                    if (animate && !GameController.getInstance().deal.isResuming) {
                        animationScope.launch {
                            FadeOutSeatCard(it, duration)
                        }
                        animationScope.launch {
                            FadeInSeatCard(it, duration)
                        }
                        animationScope.launch {
                            MoveCardToSeat(it, this@GameBoardViewModel, duration)
                        }
                    } else {
                        animationScope.launch {
                            HideSeatCard(it)
                        }
                        animationScope.launch {
                            HideCardAlpha(it)
                        }
                        animationScope.launch {
                            MoveOffsetCenteredCoroutine(it, this@GameBoardViewModel)
                        }
                    }
                }

                else -> {}
            }
        }

        if (to == CardLayoutPosition.Center) {
            // seatIndex moves on once per call that plays cards to the centre, whatever the batch
            // size.
            seatIndex++
        }

        if (finalStep) {
            // Passes duration and animate = true, so the row is re-centred on the actual number of
            // hand cards.
            arrangeHand(duration, true)
        }
    }

    /**
     * Gathers the Hand cards and hands them, with the deal, to an animation coroutine.
     */
    private fun collectHandCards() {
        val handCards = cardModels.filter { it.position == CardLayoutPosition.Hand }

        // The weak reference lets the deal be garbage-collected even if the coroutine is still
        // running.
        val weakDealRef = WeakReference(GameController.getInstance().deal)

        animationScope.launch {
            DealEndReadyDispatchCoroutine(weakDealRef, handCards)
        }
    }

    override fun resumeDidEnd() {
        super.resumeDidEnd()

        // The hand is re-laid without animation when resuming in the take state, and animated in
        // any other state.
        val animate = GameController.getInstance().deal.gameState.currentState !is GameStateTake

        animationScope.launch {
            computeHand(false, 0)
        }
        // With duration 0 both this and computeHand use their immediate branches, so the two
        // coroutines can run side by side.
        animationScope.launch {
            arrangeHand(0, animate)
        }
    }

    /**
     * Sorts the Hand cards and places them in a row. With animate false the row is spaced for
     * eight cards, so five cards with cardHeight 100 run from -350 to 50. With animate true it is
     * centred on the real count, so five cards run from -200 to 200.
     */
    fun arrangeHand(duration: Int = 300, animate: Boolean) {
        val handCards = cardModels.filter { it.position == CardLayoutPosition.Hand }

        var cardCount = 8

        val sorted = sortCards(handCards)

        if (animate) {
            cardCount = sorted.size
        }


        val xOffset = cardHeight * cardCount

        val minOffsetX = -(xOffset / 2f) + cardHeight / 2f

        val scaleFactor = cardSize.height
        val heightOffset = scaleFactor - cardInset
        val maxOffsetX = boardHeight / 2f - scaleFactor / 2f + heightOffset

        sorted.forEachIndexed { index, cardViewModel ->
            val newXPosition = minOffsetX + index * cardHeight

            cardViewModel.zIndex = index

            if (duration == 0) {
                animationScope.launch {
                    ResetCardFadeIn(cardViewModel)
                }
                animationScope.launch {
                    ResetCardFadeInAlt(cardViewModel)
                }
                animationScope.launch {
                    ReorganizeHandMove(cardViewModel, newXPosition, maxOffsetX)
                }
            } else {
                animationScope.launch {
                    ReorganizeHandFadeOut(cardViewModel, duration)
                }

                animationScope.launch {
                    ReorganizeHandFadeIn(cardViewModel, duration)
                }
                animationScope.launch {
                    ReorganizeHandSlideTimed(cardViewModel, newXPosition, maxOffsetX, duration)
                }
            }
        }

    }


    /**
     * Returns a sorted copy, leaving the input list unchanged; no trump falls back to hearts.
     * Neighbours are compared, and whenever the left card is stronger under PlayerHand.isStronger
     * the pair is swapped. The scan then restarts, so the result runs from weaker to stronger.
     */
    private fun sortCards(cards: List<CardModel>): ArrayList<CardModel> {
        val deal = GameController.getInstance().deal

        val trump = (deal as GameDeal).trump
        val sorted = ArrayList<CardModel>()

        sorted.addAll(cards)

        var index = 0
        while (index < sorted.size) {
            // At index 0 both sides are the first card, so the first real comparison is between
            // positions 0 and 1.
            val previousIndex = max(index - 1, 0)
            val firstCard = sorted[previousIndex]
            val secondCard = sorted[index]

            // Both casts throw if a card's playerCard is not a CardOrderedGame, just as the cast
            // to GameDeal throws for another deal type.
            val previousCard = firstCard.playerCard as CardOrderedGame
            val nextCard = secondCard.playerCard as CardOrderedGame
            if (PlayerHand.isStronger(previousCard, nextCard, trump ?: Suit.Heart)) {
                Collections.swap(sorted, previousIndex, index)
                // start the pass over after every swap
                index = 0
            }
            // After a swap index is 0 here, so the scan resumes at position 1.
            index++
        }


        return sorted
    }

}
