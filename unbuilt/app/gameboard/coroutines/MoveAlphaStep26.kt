package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import model.CardAnimationState

internal suspend fun GameBoardViewModel.moveAlphaStep26(card: CardAnimationState, distributeDuration: Int ) {
    // Animates scale, not alpha, back to 1 over distributeDuration milliseconds.
    val current = card.animations.scale
    current.animateTo(1f, tween(distributeDuration))
}
