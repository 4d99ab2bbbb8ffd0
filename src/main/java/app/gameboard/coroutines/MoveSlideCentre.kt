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
    // X is half of handHeight plus half a card width, so handHeight 800 and width 100 give 450. Y is
    // always 0.
    state.transformation.offset.animateTo(
        targetValue = Offset(
            viewModel.handHeight / 2 + TableView.cardSize.width / 2,
            0f
        ),
        animationSpec = tween(durationMillis = slideDelay)
    )
}
