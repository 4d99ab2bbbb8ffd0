package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView

internal suspend fun layoutPosition2(
    state: CardModel,
    cardX: Float,
    playerCardY: Float,
    slideDelay: Int,
    durationMillis: Int
) {
    // The durationMillis parameter is the start delay and slideDelay is the length. Playable cards
    // end stackOffset higher.
    state.transformation.offset.animateTo(
        targetValue = Offset(
            cardX,
            playerCardY + (if (state.canPlay) -TableView.stackOffset else 0f)
        ),
        animationSpec = tween(
            durationMillis = slideDelay,
            delayMillis = durationMillis
        )
    )
}
