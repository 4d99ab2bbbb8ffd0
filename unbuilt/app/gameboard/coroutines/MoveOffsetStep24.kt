package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.TableView
import model.CardAnimationState

/**
 * Snaps instantly, without animating, to the offset computeDistribution uses for Player3.
 */
internal suspend fun GameBoardViewModel.moveOffsetStep24(card: CardAnimationState) {
    val current = card.animations.offset
    current.snapTo(
        Offset(x = (horizontalExtent() / 2f) + (TableView.cardSize.width / 2f), y = 0f)
    )
}
