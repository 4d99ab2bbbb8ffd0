package app.gameboard.coroutines

import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: alpha を即座に 0 にする
 */
internal class MoveAnimation17Continuation(
    private val state: CardModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Makes the card invisible at once, cancelling any running alpha animation.
        state.transformation.alpha.snapTo(0.0f)
    }
}

/** The board's moveCoroutine17 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine17(state: CardModel) = MoveAnimation17Continuation(state).invoke(this)
