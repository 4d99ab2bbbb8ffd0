package app.gameboard.coroutines

import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView
import kotlinx.coroutines.CoroutineScope

/**
 * GameBoardViewModel.reorganizeHand 内のラムダ: offset を即座に手札内の位置へ設定する
 * (反転時はカードの高さ分だけ上にずらす)
 */
internal class ReorganizeHandAnimation3Continuation(
    private val state: CardModel,
    private val offsetX: Float,
    private val offsetY: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        // Playable cards shift up by stackOffset; e.g. offsetY 300 with stackOffset 150
        // becomes 150.
        state.transformation.offset.snapTo(
            Offset(
                offsetX,
                offsetY + (if (state.canPlay) -TableView.stackOffset else 0f),
            ),
        )
    }
}

/** The board's moveAnimation3 launch: runs this class's invoke in the launching scope. */
internal suspend fun CoroutineScope.moveAnimation3(state: CardModel, offsetX: Float, offsetY: Float) = ReorganizeHandAnimation3Continuation(state, offsetX, offsetY).invoke(this)
