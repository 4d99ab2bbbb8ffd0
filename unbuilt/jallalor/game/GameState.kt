/*
 * Holds one step of a deal's state machine and decides what happens to each incoming action.
 * handleEvent filters an action by state id and canHandle, records it as lastEvent, then runs
 * processEvent at once, defers it on a coroutine, or buffers it until flushPending marks the state
 * ready. Subclasses supply name, onEnter, canHandle and processEvent, since the base versions
 * throw. The owning machine stamps stateId and stateMachine when the state becomes current, and
 * detach clears that back-reference.
 */
package jallalor.game

import app.viewmodel.AppViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

open class GameState {

    var stateMachine: DealCallback? = null

    var stateId: Int? = null

    /**
     * Stays false until flushPending runs; until then, accepted actions wait in pendingEvents
     * instead of being processed.
     */
    private var ready = false
    var lastEvent: GameAction? = null
        private set

    /**
     * The amount the owning machine adds to its next state id when this state finishes; 0 leaves
     * the id unchanged.
     */
    open val step: Int
        get() {
            return 1
        }
    open val name: String
        get() {
            throw NullPointerException()
        }

    open fun onEnter() {
        throw NullPointerException()
    }
    open fun onExit() {}

    var isActive = false

    open val waitingIds: ArrayList<Int>
        get() {
            return ArrayList<Int>()
        }

    private val pendingEvents = ArrayList<GameAction>()

    open val isTransient: Boolean
        get() {
            return false
        }

    open val timeout: Double
        get() {
            return GameConfig.afkTimeout
        }

    fun detach() {
        stateMachine = null
    }

    open fun canHandle(event: GameAction): Boolean {
        throw NullPointerException()
    }

    open fun onDisconnect(event: GameAction) {
    }

    open fun processEvent(event: GameAction) {
        throw NullPointerException()
    }

    fun flushPending() {
        // Set before the loop so that an action arriving through handleEvent while buffered
        // actions are processed goes straight to processing, and is not appended to the list being
        // iterated.
        ready = true
        for (event in pendingEvents) {
            processEvent(event)
        }
        pendingEvents.clear()
    }

    open fun handleEvent(event: GameAction): Boolean {

        // Actions with an index above 0 reach only the state with that id: with stateId 3, index 5
        // is refused, while index 0 or below passes to any state.
        if (stateId != null && event.index != null) {
            if ( event.index!! > 0 && event.index!! != stateId)
                return false
        }

        if (canHandle(event)) {
            if (event.isActionTypeValid())
                lastEvent = event
            if (ready) {
                // Player index 0 is processed synchronously only while the deal is not paused;
                // anything else runs after a 1 ms coroutine delay, so it happens after this call
                // has already returned true.
                if (event.playerIndex == 0 && !GameController.instance.deal.isPaused()) {
                    processEvent(event)
                }
                else {
                    AppViewModel.instance.viewModelScope.launch {
                        delay(1)
                        processEvent(event)
                    }
                }
            } else
                pendingEvents.add(event)
            return true
        }
        return false
    }
}
