package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import animation.CardAnimationState
import kotlin.jvm.internal.Ref

/**
 * Jumps without animation to the same raised spot that moveOffsetRaise tweens to.
 */
suspend fun moveOffsetRaiseAnimate(card: CardAnimationState, x: Ref.FloatRef, y: Ref.FloatRef){
    card.animatables.offset.snapTo(
        Offset(x.element , y.element + -50f)
    )
}
