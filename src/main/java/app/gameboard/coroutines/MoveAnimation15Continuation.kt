package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: offset を (0, -(cardWidth / 2 + カード高さ / 2)) まで tween でアニメーションする
 */
internal class MoveAnimation15Continuation(
    private val state: CardModel,
    private val viewModel: GameBoardViewModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Vertical form of the horizontal slide: handHeight 60 and card height 100 move the card to
        // (0, -80), above its slot.
        state.transformation.offset.animateTo(
            Offset(
                0f,
                -(viewModel.handHeight / 2f + TableView.cardSize.height / 2f),
            ),
            tween(duration),
        )
    }
}

/** The board's moveCoroutine15 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveCoroutine15(state: CardModel, viewModel: GameBoardViewModel, duration: Int) = MoveAnimation15Continuation(state, viewModel, duration).invoke(this)
