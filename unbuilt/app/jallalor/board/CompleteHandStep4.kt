/*
 * Animates the card's horizontal scale down to zero with a tween, returning once the animation
 * call finishes.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun completeHandStep4(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    duration: Int,
    startDelay: Int,
    // endregion
) = coroutineScope {
    cardModel.transformation.scaleX.run {
        // In tween(duration, startDelay), the first argument is the run time in milliseconds and
        // the second is a wait before it starts.
        animateTo(targetValue = 0f, animationSpec = tween(duration, startDelay))
    }
}
