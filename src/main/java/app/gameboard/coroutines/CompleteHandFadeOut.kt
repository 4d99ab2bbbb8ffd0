/*
 * Resets the card's scale to 1 at once, with no animation.
 */
package app.gameboard.coroutines

import cards.CardModel

internal suspend fun moveAlphaResetLate(state: CardModel) {
    state.transformation.scale.snapTo(1f)
}
