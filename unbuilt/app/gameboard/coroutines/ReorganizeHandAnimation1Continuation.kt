package app.gameboard.coroutines

import cardanimation.CardAnimationState
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: alpha を即座に 0 にする
 */
internal class ReorganizeHandAnimation1Continuation(
    private val state: CardAnimationState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Hides the card instantly, cancelling any alpha animation still running on it.
        state.animations.alpha.snapTo(0.0f)
    }
}
