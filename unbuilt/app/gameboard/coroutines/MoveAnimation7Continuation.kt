package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cardanimation.CardAnimationState
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: alpha を 0 まで tween でアニメーションする
 */
internal class MoveAnimation7Continuation(
    private val state: CardAnimationState,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until alpha reaches 0 over duration ms; cancelling the calling scope stops it
     * partway.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        state.animations.alpha.animateTo(0.0f, tween(duration))
    }
}
