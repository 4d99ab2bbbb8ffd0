package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cardanimation.CardAnimationState
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: offset を即座に手札内の位置へ設定する
 * (反転時はカードの高さ分だけ上にずらす)
 */
internal class ReorganizeHandAnimation3Continuation(
    private val state: CardAnimationState,
    private val offsetX: Float,
    private val offsetY: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Reversed cards shift up by one card height in px; e.g. offsetY 300 with heightPx 150
        // becomes 150.
        state.animations.offset.snapTo(
            Offset(
                offsetX,
                offsetY + (if (state.isReversed) -TableView.cardSize.heightPx else 0f),
            ),
        )
    }
}
