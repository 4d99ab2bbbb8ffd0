/*
 * Animates the card's horizontal scale to the given x value over duration milliseconds, with no
 * start delay.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.coroutineScope

suspend fun moveStep1(
    // region INSTANCE VARIABLES
    cardModel: CardModel,
    // endregion
    // region INPUT VARIABLES
    x: Float,
    duration: Int,
    // endregion
) = coroutineScope {
    cardModel.transformation.scaleX.run {
        // Here x is a scale target, not a position; for example, 0 collapses the card.
        animateTo(targetValue = x, animationSpec = tween(duration))
    }
}
