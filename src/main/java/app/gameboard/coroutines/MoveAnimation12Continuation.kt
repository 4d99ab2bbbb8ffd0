package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: offset を (-(cardHeight / 2 + カード幅 / 2), 0) へ即座に設定する
 */
internal class MoveAnimation12Continuation(
    private val state: CardModel,
    private val viewModel: GameBoardViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Jumps with no animation; e.g. handWidth 100 and card width 60 give Offset(-80, 0), left
        // of the slot.
        state.transformation.offset.snapTo(
            Offset(
                -(viewModel.handWidth / 2f + TableView.cardSize.width / 2f),
                0f,
            ),
        )
    }
}

/** The board's moveCoroutine12 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine12(state: CardModel, viewModel: GameBoardViewModel) = MoveAnimation12Continuation(state, viewModel).invoke(this)
