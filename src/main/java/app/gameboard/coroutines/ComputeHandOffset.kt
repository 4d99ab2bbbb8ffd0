package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.TableView
import cards.CardModel

suspend fun computeAnimation6(
    card: CardModel,
    x: Float,
    y: Float,
    duration: Int,
    fromPlayer: Boolean,
    delay: Int
) {
    // Playable cards stay stackOffset above the target; negative moves up because y grows
    // downward.
    val raiseOffset = if (card.canPlay) -TableView.stackOffset else 0f
    // Only the player's cards wait for delay; others start at once.
    card.transformation.offset.animateTo(
        Offset(x, y + raiseOffset),
        animationSpec = tween(duration, delayMillis = if (fromPlayer) delay else 0)
    )
}
