/*
 * Slides a card to its hand slot at cardX and playerCardY, with no start delay, using the default
 * tween easing.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView

/**
 * Suspends until the tween ends. Playable cards land stackOffset higher, e.g. 600 − 150 = 450.
 */
internal suspend fun moveAnimation6(
    state: CardModel,
    cardX: Float,
    playerCardY: Float,
    delay: Int
) {
    // Here delay is the tween length, not a wait; starting this stops any offset animation already
    // running on the card.
    state.transformation.offset.animateTo(
        targetValue = Offset(
            cardX,
            playerCardY + (if (state.canPlay) -TableView.stackOffset else 0f)
        ),
        animationSpec = tween(durationMillis = delay)
    )
}
