package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.TableView
import model.CardAnimationState

internal suspend fun GameBoardViewModel.moveOffsetStep27(card: CardAnimationState, distributeDuration: Int ) {
    val current = card.animations.offset
    // Slides to the CurrentPlayer start offset; e.g. extent 800, height 100 gives y 450.
    current.animateTo(Offset(x = 0f, y = verticalExtent() / 2f + (TableView.cardSize.height / 2f)), tween(distributeDuration))
}
