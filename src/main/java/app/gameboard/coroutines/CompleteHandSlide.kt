/*
 * Places the card at once at cardX and playerCardY, lifted by TableView.stackOffset when canPlay
 * is true.
 */
package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView

internal suspend fun layoutPosition1(
    state: CardModel,
    cardX: Float,
    playerCardY: Float
) {
    state.transformation.offset.snapTo(
        targetValue = Offset(
            cardX,
            playerCardY + (if (state.canPlay) -TableView.stackOffset else 0f)
        )
    )
}
