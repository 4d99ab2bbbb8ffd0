/*
 * Instantly sets the card's rotateY value to 1, skipping any animation.
 */
package app.jallalor.board

import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun moveStep22(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
) = coroutineScope {
    cardModel.transformation.rotateY.run {
        snapTo(1f)
    }
}
