package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import cards.CardModel
import kotlinx.coroutines.coroutineScope

/**
 * Animates the card's offset to (x, y) over duration milliseconds; a playable card ends raised by
 * the value of GameBoardViewModelInterface.reset(), subtracted from y.
 */
suspend fun reorganizeHandStep6(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    x: Float,
    y: Float,
    duration: Int,
    // endregion
) = coroutineScope {
    cardModel.transformation.offset.run {
        // Élévation de la carte lorsqu'elle est jouable
        animateTo(
            targetValue = Offset(x, y + if (cardModel.canPlay) -GameBoardViewModelInterface.reset() else 0f),
            animationSpec = tween(duration)
        )
    }
}
