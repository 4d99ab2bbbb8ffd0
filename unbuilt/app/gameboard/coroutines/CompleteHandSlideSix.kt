package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardAnimationState
import cards.TableView

internal suspend fun completeHandSlideSix(
    state: CardAnimationState,
    cardX: Float,
    playerCardY: Float,
    slideDelay: Int,
    durationMillis: Int
) {
    // The durationMillis parameter is the start delay and slideDelay is the length. Flipped cards
    // end one card height higher.
    state.animators.position.animateTo(
        targetValue = Offset(
            cardX,
            playerCardY + (if (state.isFlipped) -TableView.cardHeight else 0f)
        ),
        animationSpec = tween(
            durationMillis = slideDelay,
            delayMillis = durationMillis
        )
    )
}
