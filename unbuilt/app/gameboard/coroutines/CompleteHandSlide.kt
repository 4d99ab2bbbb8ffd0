package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.CardAnimationState
import cards.TableView

internal suspend fun completeHandSlide(
    state: CardAnimationState,
    cardX: Float,
    playerCardY: Float
) {
    // Uses the same target as the animated hand move, but applies it instantly with no tween.
    state.animators.position.snapTo(
        targetValue = Offset(
            cardX,
            playerCardY + (if (state.isFlipped) -TableView.cardHeight else 0f)
        )
    )
}
