package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import app.gameboard.model.CardAnimationState

internal suspend fun moveCoroutine19(card: CardAnimationState, delay: Int) {
    // Fades to fully transparent over delay ms; 0 jumps at once.
    card.alpha().animatable().animateTo(0f, animationSpec = tween(durationMillis = delay))
}
