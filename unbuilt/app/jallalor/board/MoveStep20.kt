/*
 * Animates the card's rotateY value to 1 over duration milliseconds.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun moveStep20(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    duration: Int,
    // endregion
) = coroutineScope {
    cardModel.transformation.rotateY.run {
        // Unlike completeHandStep5, no delay is passed, so the tween starts at once.
        animateTo(targetValue = 1f, animationSpec = tween(duration))
    }
}
