/*
 * Instantly sets the card's horizontal scale to zero, with no animation or delay.
 */
package app.jallalor.board

import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun moveStep23(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
) = coroutineScope {
    cardModel.transformation.scaleX.run {
        snapTo(targetValue = 0f)
    }
}
