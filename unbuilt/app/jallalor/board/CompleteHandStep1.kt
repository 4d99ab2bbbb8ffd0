/*
 * Instantly sets the card's horizontal scale to zero, with no animation, inside its own coroutine
 * scope.
 */
package app.jallalor.board

import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun completeHandStep1(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
) = coroutineScope {
    cardModel.transformation.scaleX.run {
        snapTo(0f)
    }
}
