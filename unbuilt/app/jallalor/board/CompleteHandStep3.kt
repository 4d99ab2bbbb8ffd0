package app.jallalor.board

import androidx.compose.ui.geometry.Offset
import app.gameboard.GameBoardViewModelInterface
import cards.CardModel
import kotlinx.coroutines.coroutineScope

/**
 * Places the card on its final slot instantly; a playable card sits higher by reset(), matching
 * the raised position used by the animated steps.
 */
suspend fun completeHandStep3(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    x: Float,
    y: Float,
    // endregion
) = coroutineScope {
    cardModel.transformation.offset.run {
        // Déplacement de la carte sur son emplacement final, avec élévation lorsqu'elle est jouable
        snapTo(Offset(x,y + if (cardModel.canPlay) -GameBoardViewModelInterface.reset() else 0f))
    }
}
