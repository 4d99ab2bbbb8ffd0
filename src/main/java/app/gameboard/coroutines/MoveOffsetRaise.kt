package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel

/**
 * Tweens to x and y, lifted 50 upward since y grows downward.
 */
suspend fun moveCoroutine29(card: CardModel, x: Float, y: Float, duration: Int){
    card.transformation.offset.animateTo(
        Offset(x , y + -50f),
        animationSpec = tween(duration)
    )
}
