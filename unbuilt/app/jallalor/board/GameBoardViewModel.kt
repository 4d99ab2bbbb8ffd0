package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import jallalor.game.GameController
import cardlayout.CardLayout
import cards.CardModel
import kotlinx.coroutines.delay

abstract class GameBoardViewModel<T: CardModel>: GameBoardViewModelInterface<T>() {


	private suspend fun hideHandCard(card: T) { card.transformation.hideAlpha.snapTo(0f) }
	private suspend fun restoreCardAlpha(card: T) { card.transformation.alpha.snapTo(1f) }
	private suspend fun moveCardToTrick(card: T) {
		card.transformation.offset.snapTo(
			Offset((handLength / 2 + CardLayout.cardSize.width / 2), 0f)
		)
	}
	/**
	 * Offsets put each seat's cards just off the board edge: half the board or hand length plus
	 * half a card, so the card sits fully outside.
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
				// Only the current player's card is moved into the hand zone; the other seats keep
				// their zone.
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
	 * Each card model is matched to its T instance and given its new position; only player 0's
	 * cards are kept for arranging the hand. While the deal is incomplete, the hand is laid out,
	 * shown for 1.5 s, hidden, and collected; once complete, cards are collected at once.
	 */
	private suspend fun completeHands(
		concernedCards: ArrayList<ArrayList<CardModel>>
	) {
		val player0Hand = arrayListOf<T>()

		concernedCards.forEachIndexed { playerId, hand ->
			hand.forEach { card ->
				findModel(card.card).also {
					it.position = card.position
					if (playerId == 0) { player0Hand.add(it) }
				}
			}
		}

		if (!GameController.instance.deal.isComplete) {
			// The 500 ms pause lets the reset layout settle before cards are made visible.
			resetHandLayout()
			delay(500)
		}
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

	private suspend fun moveCardToSeat(card: T, index: Int) {
		// tween(index) takes index as the duration in milliseconds, so higher indices travel
		// slower; index 0 snaps with no animation.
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

	private suspend fun fadeOutSeatCard(card: T, index: Int) {
		// Fades hideAlpha, which is separate from alpha, so hiding and showing do not overwrite
		// each other.
		card.transformation.hideAlpha.animateTo(
			targetValue = 0f,
			animationSpec = tween(index)
		)
	}
	private suspend fun fadeInSeatCard(card: T, index: Int) {
		card.transformation.alpha.animateTo(
			targetValue = 1f,
			animationSpec = tween(index)
		)
	}

}
