package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel
import cards.TableView

internal suspend fun moveCoroutine21(
    viewModel: GameBoardViewModel,
    state: CardModel,
    slideDelay: Int
) {
    // X is half of handWidth plus half a card width, so handWidth 800 and width 100 give 450. Y is
    // always 0.
    state.transformation.offset.animateTo(
        targetValue = Offset(
            viewModel.handWidth / 2 + TableView.cardSize.width / 2,
            0f
        ),
        animationSpec = tween(durationMillis = slideDelay)
    )
}
