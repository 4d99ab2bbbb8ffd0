package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.TableView
import animation.CardAnimationState

suspend fun computeHandOffset(
    card: CardAnimationState,
    x: Float,
    y: Float,
    duration: Int,
    fromPlayer: Boolean,
    delay: Int
) {
    // Highlighted cards stay raiseOffset above the target; negative moves up because y grows
    // downward.
    val raiseOffset = if (card.isHighlighted()) -TableView.metrics.raiseOffset else 0f
    // Only the player's cards wait for delay; others start at once.
    card.animatables.offset.animateTo(
        Offset(x, y + raiseOffset),
        animationSpec = tween(duration, delayMillis = if (fromPlayer) delay else 0)
    )
}
