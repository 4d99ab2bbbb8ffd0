package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import animation.CardAnimationState
import kotlin.jvm.internal.Ref

/**
 * Tweens to the refs' current x and y, lifted 50 upward since y grows downward; refs are read
 * once.
 */
suspend fun moveOffsetRaise(card: CardAnimationState, x: Ref.FloatRef, y: Ref.FloatRef, duration: Int){
    card.animatables.offset.animateTo(
        Offset(x.element , y.element + -50f),
        animationSpec = tween(duration)
    )
}
