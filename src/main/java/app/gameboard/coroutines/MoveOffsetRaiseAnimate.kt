package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.CardModel

/**
 * Jumps without animation to the same raised spot that moveCoroutine29 tweens to.
 */
suspend fun moveCoroutine32(card: CardModel, x: Float, y: Float){
    card.transformation.offset.snapTo(
        Offset(x , y + -50f)
    )
}
