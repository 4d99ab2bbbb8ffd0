/*
 * Instantly sets the card's rotateY value to 1 with no animation, returning once the snap call
 * completes.
 */
package app.jallalor.board

import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun completeHandStep2(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
) = coroutineScope {
    cardModel.transformation.rotateY.run {
        snapTo(targetValue = 1f)
    }
}
