/*
 * Drives GameState objects through a deal. dispatchEvent offers each action to the current state,
 * and actions the state refuses are queued after a duplicate check. setState makes a state
 * current, stamps it with nextStateId, calls onEnter and replays the queue. A finishing state
 * reports through onResult, which may resume a paused deal, records the transition, advances
 * nextStateId by the state's step and installs the next state. Pausing the deal stops a queue
 * replay midway.
 */
package jallalor.game

import app.ads.AnalyticsLogger
import app.ads.LogLevel

class StateMachine : DealCallback {

    var currentState: GameState? = null
        private set

    val eventQueue = ArrayList<GameAction>()
    var nextStateId = 1
        private set
    /**
     * Both maps are keyed by state id; seenEvents holds player ids and seenActions holds action
     * keys already accepted under that id.
     */
    private val seenEvents = HashMap<Int, ArrayList<String>?>()
    private val seenActions = HashMap<Int, ArrayList<String>?>()

    /**
     * Guards only events with an index and a player id: the same player id under the
     * same index counts once.
     */
    private fun isDuplicate(event: GameAction): Boolean {
        val id = event.index
        val pid = event.playerId
        if (id != null && pid != null) {
            val seenId = seenEvents[id]
            if (seenId == null)
                seenEvents[id] = arrayListOf(pid)
            else {
                if (seenId.contains(pid))
                    return true
                else {
                    seenId.add(pid)
                    seenEvents[id] = seenId
                }
            }
        }
        return false
    }

    override fun onResult(state: GameState, next: GameState?) {
        print("state done ${state.name} new:  ${next?.name ?: "nil"}")

        // A paused deal is resumed only when no queued actions remain.
        if (eventQueue.isEmpty()) {
            if (GameController.instance.deal.isPaused()) {
                GameController.instance.deal.resumeAfter(next)
            }
        }

        if (next != null) {
            GameController.instance.deal.recordTransition(next, state.lastEvent)
        }

        val increment = state.step
        // Example: with nextStateId 4, step 1 and a next state waiting on [2], the records for id
        // 4 are dropped and the id becomes 5, which setState then gives to the next state. A null
        // entry in seenEvents counts as unseen, just like a removed one.
        if (increment != 0 && (next == null || next.waitingIds.isNotEmpty())) {
            seenEvents[nextStateId] = null
            seenActions.remove(nextStateId)
            nextStateId += increment
        }
        if (next != null) {
            setState(next)
        } else {
            currentState = null
        }
    }

    /**
     * The key is the action's index, or the current nextStateId if it has none. Only player index
     * 0 under a nonzero key is tracked: valid action types are stored as "action N", others as the
     * type value followed by the player index. The second occurrence under the same key returns
     * true.
     */
    fun isDuplicateAction(event: GameAction): Boolean {
        val index = event.index ?: nextStateId
        val id = index
        val seenId = seenActions[id]
        val eventX = if (event.isActionTypeValid()) "action ${event.playerIndex}" else event.type.value + event.playerIndex
        if (event.playerIndex != 0 || id == 0)
            return false
        if (seenId == null)
            seenActions[id] = arrayListOf(eventX)
        else {
            if ( seenId.contains(eventX)) {
                return true
            } else {
                seenId.add(eventX)
                seenActions[id] = seenId
            }
        }
        return false
    }

    fun processQueue() {
        val s = currentState ?: return
        var i = 0
        // A handled action is removed without advancing i, so the next action shifts into slot i;
        // a refused one stays queued for a later state.
        while (i < eventQueue.size) {
            val handled = s.handleEvent(eventQueue[i])
            if (handled)
                eventQueue.removeAt(i)
            else
                i++
            if (GameController.instance.deal.isPaused()) {
                break
            }
        }
    }

    fun reset() {
        currentState?.detach()
        currentState = null
    }

    fun dispatchEvent(event: GameAction) {
        println(event.description)
        // Disconnect goes only to onDisconnect, and Connect is dropped; neither reaches the queue.
        if (event.type == ActionType.Disconnect) {
            currentState?.onDisconnect(event)
            return
        }
        if (event.type == ActionType.Connect) {
            return
        }
        if ( currentState?.handleEvent(event) == true)
            return

        // The duplicate check runs only for actions the current state refused, so handled actions
        // are never recorded in seenEvents.
        if ( isDuplicate(event)) {
            AnalyticsLogger.lazyInstance.logAndFlush("BUG double event avoided:${event.description}")
            return
        }

        println("event added to queue " + event.description)
        if (currentState != null)
            println("state " + currentState!!.name)
        eventQueue.add(event)
    }

    fun setState(state: GameState) {
        currentState = state
        // The id and back-reference are set before onEnter so the state can report through
        // onResult; processQueue runs last so queued actions meet the entered state.
        currentState!!.stateId = nextStateId
        currentState?.stateMachine = this
        if (GameController.instance.deal.isOnline())
            AnalyticsLogger.lazyInstance.log(state.name, LogLevel.Normal)
        state.onEnter()
        processQueue()
    }
}
