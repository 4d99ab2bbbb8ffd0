/*
 * Keeps the animation states of every card on a card table and positions them around the screen
 * for a shared game. The companion holds card sizes and spacing derived once from the screen
 * scale. loadCards sorts the incoming states, replaces the list and then calls the subclass hook
 * onCardsChanged. Subclasses supply selection, moving and hand layout. coroutineScope must be
 * assigned before any method that launches animations runs.
 */
package cards

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.lifecycle.ViewModel
import app.core.ScreenScale
import app.multiplayer.ActionType
import app.multiplayer.Game
import app.multiplayer.GameAction
import cards.CardModel.CardZone
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class TableView : ViewModel() {

	companion object {
		/**
		 * Computed once when the companion initializes, so a later change in ScreenScale is not
		 * picked up; with scale 2 the size is 204 by 300.
		 */
		var cardSize: Size = Size(
			ScreenScale.instance.scale * 102,
			ScreenScale.instance.scale * 150
		)
			private set
		var cardWidth: Float = ScreenScale.instance.scale * 96
			private set
		var cardSpacing: Float = ScreenScale.instance.scale * 44.0f
			private set
		/** How far a playable hand card is raised. */
		var stackOffset: Float = ScreenScale.instance.scale * 24.0f
			private set
		var playScale = 0.9f
			private set
		val cardPadding: Float = ScreenScale.instance.scale * 24
		val cardMargin: Float = ScreenScale.instance.scale * 12
	}

	var selectedIndex = 0
	var activePlayerIndex = 0
	var cards = ArrayList<CardModel>()
		private set
	/**
	 * Must be set before resumeDidEnd, throwHand or dispatchDealReady is called, or reading it
	 * throws UninitializedPropertyAccessException.
	 */
	lateinit var coroutineScope: CoroutineScope
	var handWidth = 0f
	var handHeight = 0f

	abstract fun selectCard(card: CardModel)

	abstract fun onCardsChanged()

	abstract fun move(
		cards: List<CardModel>,
		place: CardZone,
		animate: Boolean = true
	)

	open fun clearPlayer1Selection() {
		cards.forEach {
			if (it.position == CardZone.Player1) {
				it.isVisible = false
			}
		}
	}

	/**
	 * Snaps each card just past the edge of its place: half the hand dimension plus half the card
	 * dimension. With handWidth 800 and a card width of 102, a Player1 card lands at x = -451.
	 */
	open fun resumeDidEnd() {
		cards.forEach {
			coroutineScope.launch {
				when (it.position) {
					CardZone.Player1 -> it.transformation.offset.snapTo(
						Offset(
							x = -(
									(handWidth / 2) +
										(cardSize.width / 2)
									),
							y = 0f
						)
					)
					CardZone.Player2 -> it.transformation.offset.snapTo(
						Offset(
							x = 0f,
							y = -(
								(handHeight / 2) +
									(cardSize.height / 2)
								)
						)
					)
					CardZone.Player3 -> it.transformation.offset.snapTo(
						Offset(
							x = (
									(handWidth / 2) +
										(cardSize.width / 2)
									),
							y = 0f
						)
					)
					CardZone.CurrentPlayer -> {
						it.transformation.offset.snapTo(
							Offset(
								x = 0f,
								y = (
									(handHeight / 2) +
										(cardSize.height / 2)
									)
							)
						)
						// A card in the current player's place that was not played is given back to
						// the hand.
						if (!it.isPlayed) {
							it.position = CardZone.Hand
						}
					}
					CardZone.Waiting -> it.transformation.offset.snapTo(
						Offset(
							x = 0f,
							y = (
								(handHeight / 2) +
									(cardSize.height / 2)
								)
						)
					)
					else -> {
					}
				}
			}
		}
	}

	/**
	 * Runs deselectHand without recomputing, then sends a Play for player 0 with whatever remains
	 * in hand.cards, but only if the current event allows it.
	 */
	fun dealCards(cards: ArrayList<CardModel>) {
		(Game.instance.deal.players.first() as Player).hand.cards.clear()
		(Game.instance.deal.players.first() as Player).hand.removeCards(
			ArrayList(cards.map { it.card })
		)
		deselectHand(false)
		Game.instance.run {
			val play = GameAction(
				ActionType.Play,
				playerIndex = 0,
				cards = (deal.players.first() as Player).hand.cards
			)
			if (deal.eventQueue.current?.accepts(play) == true) {
				deal.handleEvent(play)
			}
		}
	}

	open fun throwHand(playerIndex: Int) {
		if (Game.instance.deal.resuming) return
		// The player index is offset by 2 into CardZone's declaration order; an index past the
		// enum's end throws.
		val place = CardZone.values()[playerIndex + 2]
		val cards = Game.instance.deal.players[playerIndex].let {
			it as Player
		}.hand.discards.map { findCardView(it) }
		val spacing = cardSpacing * 0.8f
		// With cardSpacing 44, spacing is 35.2, and five discards give 176. The column then starts
		// at -88 and steps by 35.2.
		val totalRadius = cards.size * spacing
		when (place) {
			CardZone.Player1 -> {
				val x = -(handWidth * 0.5f / 2)
				val y = -(totalRadius / 2)
				// Reversed, so the last discard gets index 0 and the first slot of the column.
				for ((i, card) in cards.reversed().withIndex()) {
					card.zIndex = i
					coroutineScope.launch {
						card.transformation.rotation.snapTo(90f)
					}
					coroutineScope.launch {
						card.transformation.alpha.snapTo(0.8f)
					}
					coroutineScope.launch {
						card.transformation.offset.animateTo(
							Offset(
								x,
								y + (i * spacing)
							),
							tween(durationMillis = 250)
						)
					}
				}
			}
			// The pair is swapped in the Offset, so this player's discards spread horizontally.
			// The start is shifted by half a cardSpacing.
			CardZone.Player2 -> {
				val y = -(totalRadius / 2) + (cardSpacing / 2)
				val x = -(handHeight * 0.5f / 2)
				for ((i, card) in cards.reversed().withIndex()) {
					card.zIndex = i
					coroutineScope.launch {
						card.transformation.rotation.snapTo(0f)
					}
					coroutineScope.launch {
						card.transformation.alpha.snapTo(0.8f)
					}
					coroutineScope.launch {
						card.transformation.offset.animateTo(
							Offset(
								y + (i * spacing),
								x
							),
							tween(durationMillis = 250)
						)
					}
				}
			}
			CardZone.Player3 -> {
				val x = (handWidth * 0.5f / 2)
				val y = -(totalRadius / 2)
				for ((i, card) in cards.reversed().withIndex()) {
					card.zIndex = i
					coroutineScope.launch {
						card.transformation.rotation.snapTo(-90f)
					}
					coroutineScope.launch {
						card.transformation.alpha.snapTo(0.8f)
					}
					coroutineScope.launch {
						card.transformation.offset.animateTo(
							Offset(
								x,
								y + (i * spacing)
							),
							tween(durationMillis = 250)
						)
					}
				}
			}
			else -> {
			}
		}
	}

	open fun reset() {
		cards = ArrayList()
		selectedIndex = 0
		activePlayerIndex = 0
	}

	open fun loadCards(cards: ArrayList<CardModel>) {
		reset()
		// Sorting by index keeps list positions in step with the index fallback in
		// findCardView.
		this.cards = ArrayList(cards.sortedBy { it.card.index })
		onCardsChanged()
	}

	fun deselectHand(recompute: Boolean) {
		// Clears the playable flag of the cards in the Hand place only; recompute then re-lays out the hand
		// without dealing animation.
		val view = cards.filter { it.position == CardZone.Hand }
		view.forEach { card ->
			card.canPlay = false
		}
		if (recompute) {
			computeHand(false)
		}
	}

	abstract fun computeHand(
		animateIfDealt: Boolean = true,
		speed: Int = 150
	)

	// Gives the hand cards time to be dealt before notifying the deal.
	fun dispatchDealReady() {
		// The delay is 150 ms for each hand card captured here. It is skipped while the deal is
		// resuming.
		val cards = this.cards.filter { it.position == CardZone.Hand }
		// Held weakly, so the pending coroutine does not keep the deal alive; if the deal is
		// collected, onPause is skipped.
		val deal = WeakReference(Game.instance.deal)
		coroutineScope.launch {
			if (deal.get()?.resuming == false) {
				delay(cards.size * 150L)
			}
			deal.get()?.onPause()
		}
	}

	/**
	 * The first card matching suit, rank and sortOrder wins. Otherwise the card at
	 * from.index is returned, which throws if that index is outside the list.
	 */
	fun findCardView(from: Card): CardModel {
		this.cards.forEach { card ->
			if (card.card.suit == from.suit &&
				card.card.rank == from.rank &&
				card.card.sortOrder == from.sortOrder
			) {
				return card
			}
		}
		return this.cards[from.index]
	}
}
