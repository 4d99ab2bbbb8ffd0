package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cardanimation.CardAnimationState
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: offset を (-(cardHeight / 2 + カード幅 / 2), 0) へ即座に設定する
 */
internal class MoveAnimation12Continuation(
    private val state: CardAnimationState,
    private val viewModel: GameBoardViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Jumps with no animation; e.g. cardHeight 100 and card width 60 give Offset(-80, 0), left
        // of the slot.
        state.animations.offset.snapTo(
            Offset(
                -(viewModel.cardHeight / 2f + TableView.cardSize.width / 2f),
                0f,
            ),
        )
    }
}
