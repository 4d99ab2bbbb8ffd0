package app.jallalor.board

import app.jallalor.state.MultiplayerGame
import jallalor.game.GameSession
import cards.CardModel
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay

internal suspend fun dealEndReadyDispatchCoroutine(
    sessionRef: WeakReference<GameSession>,
    allCards: List<CardModel>,
) {
    // The reference is weak, so the session may already be gone; if it is, the wait is skipped.
    val session = sessionRef.get()
    // wait for the deal animation, 150 ms per card, unless the session is being resumed
    if (session != null && !session.isResuming()) {
        // 150 ms per card, so 32 cards take 4800 ms.
        val totalDealMs = (allCards.size * 150).toLong()
        delay(totalDealMs)
    }
    // Read again after the delay, because the session may have been dropped while waiting.
    val liveSession = sessionRef.get()
    if (liveSession is MultiplayerGame)
        liveSession.sendDealEndReady()
}
