/*
 * Routes game actions to the current Bidding phase and moves to the next phase whenever one
 * reports completion through onPair. Actions the current phase rejects wait in queue, and drain
 * retries them each time a new phase is entered. round counts the phases that advance it. The
 * per-round maps record which players' events and actions were already seen, so repeats can be
 * dropped.
 */
package app.multiplayer

import app.ads.AnalyticsLogger
import app.ads.LogLevel

class StateMachine : TableListener {

    var current: Bidding? = null
        private set
    var round: Int = 1
        private set

    val queue = ArrayList<GameAction>()

    private val seenActions = HashMap<Int, ArrayList<String>?>()
    private val seenEvents = HashMap<Int, ArrayList<String>?>()

    /**
     * A second event from the same player name at the same index is a duplicate; for example,
     * index 3 from one name returns false the first time and true the second.
     */
    private fun isDuplicate(event: GameAction): Boolean {
        val intIx = event.index
        val playerName = event.playerName
        if (intIx != null && playerName != null) {
            val list = seenEvents[intIx]
            if (list == null) {
                seenEvents[intIx] = arrayListOf(playerName)
            } else {
                if (list.contains(playerName))
                    return true
                list.add(playerName)
                seenEvents[intIx] = list
            }
        }
        return false
    }

    override fun onPair(state: Bidding, j: Bidding?) {
        print("state done ${state.describe()} new:  ${j?.describe() ?: "nil"}")
        if (queue.isEmpty() && Game.instance.deal.active)
            Game.instance.deal.endResume(j)
        if (j != null)
            Game.instance.deal.onNewState(j, state.lastEvent)
        val step = state.roundStep()

        // The round advances only when the finished phase's step is nonzero and either no next
        // phase follows or the next one offers options. The finished round's tracking is cleared
        // before round moves on.
        if (step != 0 && (j == null || j.options().isNotEmpty())) {
            seenEvents[round] = null
            seenActions.remove(round)
            round += step
        }
        if (j != null) {
            enter(j)
        } else {
            current = null
        }
    }

    fun isRepeatAction(event: GameAction): Boolean {
        val intIx = event.index ?: round
        val list = seenActions[intIx]
        val des = if (event.isValidAction()) "action ${event.player}" else event.type.label + event.player
        // Only player 0's actions at a nonzero round are tracked. A valid action is keyed by
        // player alone, and any other action by its type label plus the player.
        if (event.player != 0) return false
        if (intIx == 0) return false
        if (list == null) {
            seenActions[intIx] = arrayListOf(des)
        } else {
            if (list.contains(des)) {
                return true
            }
            list.add(des)
            seenActions[intIx] = list
        }
        return false
    }

    fun drain() {

        val j = current ?: return

        var counter = 0
        // counter advances only when an action is rejected, because removeAt shifts the next item
        // into the same slot. When the deal is online, the loop stops after the first action is
        // tried.
        while (counter < queue.size) {
            val e = queue[counter]
            if (j.handleEvent(e))
                queue.removeAt(counter)
            else
                counter++
            if (Game.instance.deal.active) return
        }
    }

    fun reset() {
        current?.detach()
        current = null
    }

    fun onEvent(event: GameAction) {
        val desc = event.describe()
        println(desc)
        if (event.type == ActionType.Disconnect) {
            current?.handle(event)
            return
        }

        if (event.type == ActionType.Connect) return

        if (current?.handleEvent(event) == true) return


        if (isDuplicate(event)) {
            AnalyticsLogger.getInstance().logAndFlush("BUG double event avoided:" + event.describe())
            return
        }

        println("event added to queue " + event.describe())
        current?.let { println("state " + it.describe()) }

        queue.add(event)
    }

    fun enter(next: Bidding) {
        current = next
        next.expectedRound = round
        next.listener = this

        if (Game.instance.deal.active)
            AnalyticsLogger.getInstance().log(next.describe(), LogLevel.Normal)

        next.onStart()
        drain()
    }
}
