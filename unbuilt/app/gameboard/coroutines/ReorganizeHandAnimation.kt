/*
 * Animates a card's scale back to 1 over the given duration, starting immediately.
 */
package app.gameboard.coroutines

import androidx.compose.animation.core.tween

internal suspend fun reorganizeHandAnimation(
    cardState: CardAnimationState,
    durationMs: Int,
) {
    cardState.animations.scale.animateTo(1.0f, animationSpec = tween(durationMs, 0))
}
