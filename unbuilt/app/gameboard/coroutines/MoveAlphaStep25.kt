package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import model.CardAnimationState

internal suspend fun GameBoardViewModel.moveAlphaStep25(card: CardAnimationState, distributeDuration: Int ) {
    val current = card.animations.alpha
    // Fades to invisible over distributeDuration milliseconds and suspends until it ends.
    current.animateTo(0f, tween(distributeDuration))
}
