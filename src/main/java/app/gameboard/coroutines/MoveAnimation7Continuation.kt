package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: alpha を 0 まで tween でアニメーションする
 */
internal class MoveAnimation7Continuation(
    private val state: CardModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until alpha reaches 0 over duration ms; cancelling the calling scope stops it
     * partway.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        state.transformation.alpha.animateTo(0.0f, tween(duration))
    }
}

/** The board's moveCoroutine7 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine7(state: CardModel, duration: Int) = MoveAnimation7Continuation(state, duration).invoke(this)
