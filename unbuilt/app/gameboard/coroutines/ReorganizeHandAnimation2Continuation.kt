package app.gameboard.coroutines

import cardanimation.CardAnimationState
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: scale を即座に 1 にする
 */
internal class ReorganizeHandAnimation2Continuation(
    private val state: CardAnimationState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Resets scale at once, cancelling any scale animation still in progress.
        state.animations.scale.snapTo(1.0f)
    }
}
