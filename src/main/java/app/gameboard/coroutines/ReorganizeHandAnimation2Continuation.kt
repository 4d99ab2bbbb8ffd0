package app.gameboard.coroutines

import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: scale を即座に 1 にする
 */
internal class ReorganizeHandAnimation2Continuation(
    private val state: CardModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Resets scale at once, cancelling any scale animation still in progress.
        state.transformation.scale.snapTo(1.0f)
    }
}

/** The board's moveAnimation2 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveAnimation2(state: CardModel) = ReorganizeHandAnimation2Continuation(state).invoke(this)
