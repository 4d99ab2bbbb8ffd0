package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: scale を 1 まで tween でアニメーションする
 */
internal class MoveAnimation8Continuation(
    private val state: CardModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Suspends until scale reaches 1 over duration ms; a later snapTo or animateTo cancels it.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        state.transformation.scale.animateTo(1.0f, tween(duration))
    }
}

/** The board's moveCoroutine8 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine8(state: CardModel, duration: Int) = MoveAnimation8Continuation(state, duration).invoke(this)
