/*
 * Tweens a card's offset to the point held in x and y, lifted by 50.
 */
package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel
import kotlin.jvm.internal.Ref

suspend fun moveRaiseCardCoroutine(card: CardModel, x: Ref.FloatRef, y: Ref.FloatRef, durationMs: Int) {
    val transition = card.transformation.offset
    // The refs are read once, so later changes do not retarget the tween; y 300 targets 250.
    val offset = Offset(x.element, y.element +(-50.0f))
    transition.animateTo(
        offset,
        animationSpec = tween(durationMillis = durationMs, delayMillis = 0)
    )
}
