package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cardanimation.CardAnimationState
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.move 内のラムダ: offset を (0, -(cardWidth / 2 + カード高さ / 2)) まで tween でアニメーションする
 */
internal class MoveAnimation15Continuation(
    private val state: CardAnimationState,
    private val viewModel: GameBoardViewModel,
    private val duration: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Vertical form of the horizontal slide: cardWidth 60 and card height 100 move the card to
        // (0, -80), above its slot.
        state.animations.offset.animateTo(
            Offset(
                0f,
                -(viewModel.cardWidth / 2f + TableView.cardSize.height / 2f),
            ),
            tween(duration),
        )
    }
}
