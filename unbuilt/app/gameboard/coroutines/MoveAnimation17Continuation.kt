package app.gameboard.coroutines

import cardanimation.CardAnimationState
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: alpha を即座に 0 にする
 */
internal class MoveAnimation17Continuation(
    private val state: CardAnimationState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Makes the card invisible at once, cancelling any running alpha animation.
        state.animations.alpha.snapTo(0.0f)
    }
}
