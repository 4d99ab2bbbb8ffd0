package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.TableView
import animation.CardAnimationState

/**
 * Suspends until fade reaches the table's base alpha, tweened over duration ms.
 */
suspend fun moveAlphaFadeIn(card: CardAnimationState, duration: Int){
    card.animatables.fade.animateTo(
        TableView.metrics.baseAlpha,
        animationSpec = tween(duration)
    )
}
