package app.jallalor.board

import androidx.compose.animation.core.tween
import androidx.compose.ui.geometry.Offset
import cards.CardModel

class GameBoardViewModel {
    private suspend fun reorganizeHandMove(card: CardModel, targetX : Float, targetY : Float) =
        card.transformation.offset.snapTo(Offset(targetX, targetY + if (card.canPlay) -selectedLift else 0f))

    private suspend fun moveFadeOut(card : CardModel) = card.transformation.run {
        alpha.snapTo(0f)
    }


    private suspend fun reorganizeHandFadeOut(card : CardModel, duration : Int) = card.transformation.alpha.animateTo(0f, tween(durationMillis = duration))

    private suspend fun moveSlideUp(card : CardModel) = card.transformation.run {
        // A negative y moves the card up by half the board plus half a card, so it ends just past
        // the top edge if the offset is measured from the board centre.
        offset.snapTo(Offset(0.0f, -(boardHeight / 2f + cardHeight.value / 2f)))
    }

    private suspend fun reorganizeHandFadeIn(card: CardModel, duration : Int) = card.transformation.scale.animateTo(1f, tween(durationMillis = duration))
}
