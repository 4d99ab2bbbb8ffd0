package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cardanimation.CardAnimationState
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: alpha を 0 まで tween (遅延 0) でアニメーションする
 */
internal class ReorganizeHandAnimation4Continuation(
    private val state: CardAnimationState,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Delay 0 starts the fade at once; suspends for duration ms unless cancelled.
        state.animations.alpha.animateTo(0.0f, tween(duration, 0))
    }
}
