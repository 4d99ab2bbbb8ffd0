package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: alpha を 0 まで tween でアニメーションする
 */
internal class MoveAnimation13Continuation(
    private val state: CardModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Fades the card fully out over duration ms, suspending until the fade ends or is cancelled.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        state.transformation.alpha.animateTo(0.0f, tween(duration))
    }
}

/** The board's moveCoroutine13 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine13(state: CardModel, duration: Int) = MoveAnimation13Continuation(state, duration).invoke(this)
