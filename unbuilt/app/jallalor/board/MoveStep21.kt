/*
 * Slides the card to a fixed point right of the middle of the hand, at vertical offset zero, over
 * duration milliseconds.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun moveStep21(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    game: GameBoardViewModel,
    duration: Int,
    // endregion
) = coroutineScope {
    cardModel.transformation.offset.run {
        // x is half of handLength plus half the card width; for example, 600 and 100 give 300 + 50
        // = 350. y stays 0 whatever canPlay is.
        animateTo(
            targetValue = Offset(game.handLength / 2f + GameBoardViewModelInterface.cardSize().width / 2f, 0f),
            animationSpec = tween(duration)
        )
    }
}
