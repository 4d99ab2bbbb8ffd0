package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardAnimationState
import cards.TableView

internal suspend fun moveSlideCentre(
    viewModel: GameBoardViewModel,
    state: CardAnimationState,
    slideDelay: Int
) {
    // X is half of centreX plus half a card width, so centreX 800 and width 100 give 450. Y is
    // always 0.
    state.animators.position.animateTo(
        targetValue = Offset(
            viewModel.centreX / 2 + TableView.cardSize.width / 2,
            0f
        ),
        animationSpec = tween(durationMillis = slideDelay)
    )
}
