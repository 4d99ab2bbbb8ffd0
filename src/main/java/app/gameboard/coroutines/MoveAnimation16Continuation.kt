package app.gameboard.coroutines

import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: scale を即座に 1 にする
 */
internal class MoveAnimation16Continuation(
    private val state: CardModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Restores full size at once, cancelling any scale animation in progress.
        state.transformation.scale.snapTo(1.0f)
    }
}

/** The board's moveCoroutine16 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine16(state: CardModel) = MoveAnimation16Continuation(state).invoke(this)
