/*
 * Base for one phase of a round. Each incoming action is filtered by round and by the subclass's
 * accepts test. The last valid action is recorded. Actions are held in deferred until begin() is
 * called, and after that every accepted action reaches applyEvent.
 */
package app.multiplayer

import androidx.lifecycle.viewModelScope
import app.nav.AppViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class Bidding {

    private var started = false
    var listener: TableListener? = null
    var expectedRound: Int? = null
    var lastEvent: GameAction? = null
        private set
    var paused = false

    private val deferred = ArrayList<GameAction>()

    abstract fun onStart()
    abstract fun accepts(event: GameAction): Boolean
    abstract fun applyEvent(event: GameAction)
    abstract fun describe(): String


    open fun handleEvent(h: GameAction): Boolean {

        val round = h.index
        // A missing index, or an index of 0 or below, skips the round check. For example,
        // expectedRound 3 rejects an action with index 4 but passes one with index 0.
        if (expectedRound != null && round != null) {
            if (round > 0 && round != expectedRound) {
                return false
            }
        }

        if (!accepts(h)) return false

        if (h.isValidAction())
            lastEvent = h
        if (started) {
            // Offline events from player 0 are applied at once; all others after a short delay.
            if (h.player == 0 && !Game.instance.deal.active) {
                applyEvent(h)
            } else {
                AppViewModel.instance.viewModelScope.launch {
                    delay(1)
                    applyEvent(h)
                }
            }
        }
        else
            deferred.add(h)
        return true
    }

    open fun onEnter() {}

    open fun roundStep(): Int = 1

    open fun options(): ArrayList<Int> = ArrayList()

    open fun handle(event: GameAction) {}

    /**
     * Called when the local player's AFK countdown runs out during this phase.
     */
    open fun onAfkTimeout() {}

    /**
     * Buffered actions are replayed through handleEvent now that started is true, so they are
     * applied instead of being buffered again.
     */
    fun begin() {
        started = true
        for (d in deferred) handleEvent(d)
        deferred.clear()
    }

    open fun detach() {
        listener = null
    }

    open val timeout: Double
        get(): Double {
            return GameConfig.defaultAfkTimeout
        }

}
