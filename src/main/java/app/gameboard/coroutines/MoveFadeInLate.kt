/*
 * Hides the card at once by snapping its alpha to 0.
 */
package app.gameboard.coroutines

import cards.CardModel

internal suspend fun moveCoroutine25(state: CardModel) {
    state.transformation.alpha.snapTo(0f)
}
