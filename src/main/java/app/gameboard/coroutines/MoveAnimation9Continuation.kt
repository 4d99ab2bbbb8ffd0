package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: offset を (-(cardHeight / 2 + カード幅 / 2), 0) まで tween でアニメーションする
 */
internal class MoveAnimation9Continuation(
    private val state: CardModel,
    private val viewModel: GameBoardViewModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Same target as MoveAnimation12Continuation but eased over duration ms; e.g. handWidth
        // 100 and width 60 slide to (-80, 0).
        state.transformation.offset.animateTo(
            Offset(
                -(viewModel.handWidth / 2f + TableView.cardSize.width / 2f),
                0f,
            ),
            tween(duration),
        )
    }
}

/** The board's moveCoroutine9 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine9(state: CardModel, viewModel: GameBoardViewModel, duration: Int) = MoveAnimation9Continuation(state, viewModel, duration).invoke(this)
