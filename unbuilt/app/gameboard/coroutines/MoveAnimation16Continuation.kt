package app.gameboard.coroutines

import cardanimation.CardAnimationState
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: scale を即座に 1 にする
 */
internal class MoveAnimation16Continuation(
    private val state: CardAnimationState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Restores full size at once, cancelling any scale animation in progress.
        state.animations.scale.snapTo(1.0f)
    }
}
