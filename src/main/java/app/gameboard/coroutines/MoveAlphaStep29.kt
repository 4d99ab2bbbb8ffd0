package app.gameboard.coroutines

import cards.CardModel

internal suspend fun GameBoardViewModel.moveCoroutine5(card: CardModel) {
    val current = card.transformation.alpha
    // Same effect as computeAnimation1: alpha jumps to 0.
    current.snapTo(0f)
}
