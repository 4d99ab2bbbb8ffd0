package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardAnimationState
import cards.TableView

/**
 * Suspends until the tween ends. Flipped cards land one card height higher, e.g. 600 − 150 = 450.
 */
internal suspend fun reorganizeHandMove(
    state: CardAnimationState,
    cardX: Float,
    playerCardY: Float,
    delay: Int
) {
    state.animators.position.animateTo(
        targetValue = Offset(
            cardX,
            playerCardY + (if (state.isFlipped) -TableView.cardHeight else 0f)
        ),
        animationSpec = tween(durationMillis = delay)
    )
}
