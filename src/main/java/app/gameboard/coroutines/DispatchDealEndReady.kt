package app.gameboard.coroutines

import app.jallalor.ai.MultiplayerGame as JallalorMultiplayerGame
import app.multiplayer.MultiplayerGame
import cards.CardModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay

/**
 * Calls sendDealEndReady on the game after a delay that grows with the card count.
 * The delay is skipped while the game is resuming.
 */
suspend fun collectHandCardsRoutine(game: WeakReference<MultiplayerGame>, cards: List<CardModel>) {
    // Nothing is sent if the game was already collected.
    val current = game.get() ?: return
    // Waits 150 ms per card, so 8 cards wait 1200 ms; the game is re-read afterward, and only a
    // JallalorMultiplayerGame sends.
    if (!current.resuming) delay((cards.size * 150).toLong())
    (game.get() as? JallalorMultiplayerGame)?.sendDealEndReady()
}
