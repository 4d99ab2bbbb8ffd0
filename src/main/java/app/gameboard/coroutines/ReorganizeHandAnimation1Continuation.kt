package app.gameboard.coroutines

import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: alpha を即座に 0 にする
 */
internal class ReorganizeHandAnimation1Continuation(
    private val state: CardModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Hides the card instantly, cancelling any alpha animation still running on it.
        state.transformation.alpha.snapTo(0.0f)
    }
}

/** The board's moveAnimation1 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveAnimation1(state: CardModel) = ReorganizeHandAnimation1Continuation(state).invoke(this)
