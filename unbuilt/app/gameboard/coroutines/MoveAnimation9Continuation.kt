package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cardanimation.CardAnimationState
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: offset を (-(cardHeight / 2 + カード幅 / 2), 0) まで tween でアニメーションする
 */
internal class MoveAnimation9Continuation(
    private val state: CardAnimationState,
    private val viewModel: GameBoardViewModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Same target as MoveAnimation12Continuation but eased over duration ms; e.g. cardHeight
        // 100 and width 60 slide to (-80, 0).
        state.animations.offset.animateTo(
            Offset(
                -(viewModel.cardHeight / 2f + TableView.cardSize.width / 2f),
                0f,
            ),
            tween(duration),
        )
    }
}
