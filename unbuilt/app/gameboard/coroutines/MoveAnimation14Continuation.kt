package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cardanimation.CardAnimationState
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: scale を 1 まで tween でアニメーションする
 */
internal class MoveAnimation14Continuation(
    private val state: CardAnimationState,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until scale returns to 1 over duration ms; cancelling the calling scope stops it
     * partway.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        state.animations.scale.animateTo(1.0f, tween(duration))
    }
}
