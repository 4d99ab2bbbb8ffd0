package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.CardModel
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: alpha を 0 まで tween (遅延 0) でアニメーションする
 */
internal class ReorganizeHandAnimation4Continuation(
    private val state: CardModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Delay 0 starts the fade at once; suspends for duration ms unless cancelled.
        state.transformation.alpha.animateTo(0.0f, tween(duration, 0))
    }
}

/** The board's moveAnimation4 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveAnimation4(state: CardModel, duration: Int) = ReorganizeHandAnimation4Continuation(state, duration).invoke(this)
