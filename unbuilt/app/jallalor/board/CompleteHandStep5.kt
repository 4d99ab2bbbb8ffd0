/*
 * Animates the card's rotateY value to 1 with a tween, returning once the animation call ends.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun completeHandStep5(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    duration: Int,
    startDelay: Int,
    // endregion
) = coroutineScope {
    cardModel.transformation.rotateY.run {
        // The total time is startDelay plus duration milliseconds; for example, a delay of 100 and
        // a duration of 300 give 400 ms.
        animateTo(targetValue = 1f, animationSpec = tween(duration, startDelay))
    }
}
