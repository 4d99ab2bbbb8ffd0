package app.gameboard.coroutines

import androidx.compose.animation.core.tween
import cards.TableView
import cards.CardModel

/**
 * Suspends until scale reaches the table's play scale, tweened over duration ms.
 */
suspend fun moveCoroutine28(card: CardModel, duration: Int){
    card.transformation.scale.animateTo(
        TableView.playScale,
        animationSpec = tween(duration)
    )
}
