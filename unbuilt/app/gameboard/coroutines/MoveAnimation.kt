/*
 * Instantly snaps a card's offset upward by half the card offset plus half a card height.
 */
package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView

internal suspend fun moveAnimation(cardState: CardAnimationState, viewModel: GameBoardViewModel) {
    cardState.animations.offset.snapTo(Offset(0.0f, -(viewModel.cardOffset / 2 + TableView.cardSize.height / 2)))
}
