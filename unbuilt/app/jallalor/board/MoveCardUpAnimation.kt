/*
 * Snaps the card's offset to (x, y − 50), so x=10, y=100 gives (10, 50).
 */
package app.jallalor.board

import androidx.compose.ui.geometry.Offset
import cards.CardModel
import kotlin.jvm.internal.Ref

suspend fun MoveCardUpAnimation(card: CardModel, x: Ref.FloatRef, y: Ref.FloatRef) {
    card.transformation.offset.snapTo(Offset(x.element, y.element + -50))
}
