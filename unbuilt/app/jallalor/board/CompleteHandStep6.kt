package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import cards.CardModel
import kotlinx.coroutines.coroutineScope

/**
 * Animates the card to (x, y) after startDelay milliseconds over duration milliseconds; a playable
 * card ends raised by reset(), matching completeHandStep3's instant placement.
 */
suspend fun completeHandStep6(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    x: Float,
    y: Float,
    duration: Int,
    startDelay: Int,
    // endregion
) = coroutineScope {
    cardModel.transformation.offset.run {
        // Élévation de la carte lorsqu'elle est jouable
        animateTo(
            Offset(x, y + if (cardModel.canPlay) -GameBoardViewModelInterface.reset() else 0f),
            animationSpec = tween(duration, startDelay)
        )
    }
}
