/*
 * Keeps one device's view of a networked card game: how the shared table's seats map to local
 * seats, a queue of outgoing actions, and an AFK countdown. Local seat 0 is this device's player.
 * Inbound messages go through receiveMessage, or through processEvents and parseEvents, to become
 * GameAction objects that are fed to eventQueue. The local player's actions, and on the host the
 * AI seats' actions, wait in eventsToSend until onNewState or sendQueuedEvent moves them into
 * pendingSends with absolute next-player indices. The AFK countdown ticks every 20 ms on a
 * background Timer, hops to the main looper, and on expiry asks the current state to act for the
 * player; the empty open hooks are left to subclasses.
 */
package app.multiplayer

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.ads.AdService
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.LogLevel
import app.ads.SoundManager
import app.nav.AppViewModel
import app.session.EventType
import app.session.NetworkService
import app.session.PendingEvent
import cards.Card
import cards.Hand
import cards.Player
import cards.PlayerType
import cards.GameSave
import com.velteno.common.network.model.Player as ServerPlayer
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

open class MultiplayerGame {
    var afkEnabled = false
    /**
     * Taken from the index of each recognised inbound message, keeping the old value when the
     * message has no index.
     */
    var lastEventId = 0
    var active = false
    var turnCount = 0

    var ready = false
    var gameId: String? = null
    lateinit var myself: ServerPlayer

    /**
     * Added to a local seat index, modulo seatCount, to get the shared table index.
     */
    var seatOffset = 0
    var host = false

    /**
     * Milliseconds left on the local player's countdown, lowered by each 20 ms tick.
     */
    private var remainingTime = 0.0
    private var afkTimerTask: TimerTask? = null
    /**
     * Created on the first setAFKMyTurn call and not a daemon thread; tasks are cancelled one by
     * one, the Timer itself is kept.
     */
    private val afkTimer by lazy { Timer("AFK_TIMER", false) }
    /**
     * Grows when the player lets the clock run low and makes later countdowns run faster; see
     * stopAfkTimer and onAfkTick.
     */
    private var afkBonus = 0.0
    private var afkRunning = false

    var paused = false

    var playerIndex = 0
    var resuming = false
    var pendingIndex = -1
    var seatCount = 4
    var hands = arrayListOf<Hand>()
    var players = arrayListOf<Player>()
    var state = ExchangePhase.None
    var seats = arrayListOf<ServerPlayer>()
    var masterId = ""
    var waitingForOthers = true
    var afkTimeout = GameConfig.defaultAfkTimeout
    /**
     * Keyed by player id; filled only when isDisconnectAllowed returns true, which the base class
     * never does.
     */
    private var disconnectedPlayers = hashMapOf<String, Boolean>()
    var eventQueue = StateMachine()
    /**
     * Actions waiting for the next state to supply the next-player list before they move into
     * pendingSends.
     */
    private var eventsToSend = arrayListOf<GameAction>()
    /**
     * Cleared whenever a recognised message arrives from the network.
     */
    var pendingSends = arrayListOf<PendingEvent>()

    var autoResumeEnabled = true

    open fun handleEvent(event: GameAction) {
        // Actions that eventQueue reports as repeats are dropped before any side effect.
        if (eventQueue.isRepeatAction(event)) {
            AnalyticsLogger.getInstance().logDebug("local double event ${event.describe()}")
            return
        }
        if (event.type == ActionType.Play && event.cards.isEmpty()) {
            AnalyticsLogger.getInstance().logDebug("Play empty cards")
            return
        }
        if (active) {
            // The local player acting ends their own countdown and adjusts the AFK bonus.
            if (event.player == 0 && afkRunning) stopAfkTimer()
            if (event.type == ActionType.Connect) {
                event.playerName?.let { onPlayerConnected(it) }
            }
            if (event.player != -1) {
                // Only actions that originate on this device are queued for sending: the local
                // player's own, or, on the host, those of seats marked AI. seats is indexed by the
                // table index, so the relative index is converted first.
                if (event.player == 0 || (host && seats[toAbsoluteIndex(event.player)].ai)) {
                    queueForSend(event)
                }
            }
            if (event.type == ActionType.Disconnect && event.playerName != null) {
                onPlayerDisconnected(event.playerName!!, event.master)
            }
        }
        // Dispatched even when inactive, so inbound events are kept for later processing.
        eventQueue.onEvent(event)
    }

    open fun isDisconnectAllowed(playerIndex: Int): Boolean {
        return false
    }

    private fun enqueueEvents(events: ArrayList<GameAction>) {
        for (e in events) eventQueue.onEvent(e)
    }

    /**
     * Reactions are shown at once and never reach eventQueue; every other message becomes a
     * GameAction.
     */
    fun receiveMessage(message: HashMap<String, Any>) {
        val event = message["event"] as? String
        if (event == "react") {
            val player = message["player"] as? String
            val reaction = message["reaction"] as? String
            if (player != null && reaction != null) {
                val seatIndex = indexOfPlayer(player)
                // Unknown player ids give -1 and are ignored; known ones are turned into the local
                // seat order for display.
                if (seatIndex != -1) {
                    sendReaction(reaction, toRelativeIndex(seatIndex))
                }
            }
            return
        }
        AnalyticsLogger.getInstance().log("receive event: $message", app.ads.LogLevel.Normal)
        val event2 = GameAction(message, this, Game.instance.deck)
        if (event2.type != app.multiplayer.ActionType.Unknown) {
            lastEventId = event2.index ?: lastEventId
            pendingSends.clear()
            handleEvent(event2)
        } else {
            AnalyticsLogger.getInstance().logFlagged("event not recognized: $message")
        }
    }

    fun processEvents(events: ArrayList<HashMap<String, Any>>) {
        enqueueEvents(parseEvents(events))
    }

    /**
     * Reads compact keys: e for the action type, p for the player, c for the card or cards, k, b
     * or po for a value, rc for a return card and i for the index. Entries with an unknown type or
     * no player are skipped.
     */
    fun parseEvents(events: ArrayList<HashMap<String, Any>>): ArrayList<GameAction> {
        val parsed = arrayListOf<GameAction>()

        for (raw in events) {
            val event = raw["e"] as? String

            val exchange = ActionType.find(event ?: "")
            // numbers may arrive either as Int or as Double
            val playerIndex = (raw["p"] as? Int) ?: (raw["p"] as? Double)?.toInt()
            if (exchange == null || playerIndex == null) continue

            val cards = arrayListOf<Card>()
            // c may be a list of card ids or a single number; a list wins, and non-numeric list
            // items are dropped.
            val cardIds2 = (raw["c"] as? ArrayList<*>)?.mapNotNull { (it as? Number)?.toInt() }?.toIntArray()
            val cardId = (raw["c"] as? Int) ?: (raw["c"] as? Double)?.toInt()
            if (cardIds2 != null) {
                for (i in cardIds2.indices) {
                    val c = Game.instance.deck.getCard(cardIds2[i])
                    cards.add(c)
                }
            } else if (cardId != null) {
                cards.add(Game.instance.deck.getCard(cardId))
            }

            val event2 = GameAction(exchange, toRelativeIndex(playerIndex), cards = cards)
            ((raw["k"] as? Int) ?: (raw["k"] as? Double)?.toInt())?.let { turn -> event2.value = turn }
                ?: (((raw["b"] as? Int) ?: (raw["b"] as? Double)?.toInt())?.let { i -> event2.value = i }
                    ?: ((raw["po"] as? Int) ?: (raw["po"] as? Double)?.toInt())?.let { i -> event2.value = i })

            val fixedCardId = (raw["rc"] as? Int) ?: (raw["rc"] as? Double)?.toInt()
            // Negative rc values mean no return card.
            if (fixedCardId != null && fixedCardId >= 0) {
                event2.returnCards = arrayListOf(Game.instance.deck.getCard(fixedCardId))
            }
            val eventId = (raw["i"] as? Int) ?: (raw["i"] as? Double)?.toInt()
            event2.index = eventId ?: 0

            parsed.add(event2)
        }
        return parsed
    }

    open fun queueForSend(event: GameAction) {
        // Invalid actions are not queued. Valid ones also stamp, in epoch seconds, the private or
        // public last-host-start setting, chosen by whether the game state is Friendly.
        if (event.isValidAction()) {
            eventsToSend.add(event)
            if (Game.instance.state == GameState.Friendly) {
                LocalSettings.getInstance().lastHostStartTimePrivate = System.currentTimeMillis() / 1000
            } else {
                LocalSettings.getInstance().lastHostStartTime = System.currentTimeMillis() / 1000
            }
        }
    }

    open fun sendEvent(event: GameAction, next: ArrayList<Int>, delay: Double) {
        // An action with no index takes the queue's current round before it is stored.
        if (event.index == null) {
            event.index = eventQueue.round
        }
        pendingSends.add(app.session.PendingEvent(event, next, delay))
        Log.d("Autoresume", "send event ${event.describe()}")
    }

    fun indexOfPlayer(player: String): Int {
        for (i in seats.indices) {
            if (seats[i].id == player) {
                return i
            }
        }
        return -1
    }

    /**
     * The loop counts seats until the id matches; with no match index ends at seats.size, which
     * fails the range check.
     */
    fun onPlayerConnected(playerId: String) {
        var index = 0
        val iterator = seats.iterator()
        while (iterator.hasNext() && iterator.next().id != playerId) {
            index++
        }
        if (index !in seats.indices) return
        seats[index].ai = false
        val pIndex = toRelativeIndex(index)
        if (pIndex !in players.indices) return
        players[pIndex].type = PlayerType.Human
    }

    private fun onPlayerDisconnected(playerId: String, newMasterId: String?) {
        // Both branches adopt the new master id and set host to whether this device is now the
        // master.
        if (newMasterId != null && !host) {
            masterId = newMasterId
            host = masterId == myself.id
        } else if (host && newMasterId != null) {
            masterId = newMasterId
            host = newMasterId == myself.id
        }
        var playerIndex = 0
        val iterator = seats.iterator()
        while (iterator.hasNext() && iterator.next().id != playerId) {
            playerIndex++
        }
        if (playerIndex !in seats.indices) return
        // The leaving seat turns AI on both the table and the local player list.
        seats[playerIndex].ai = true
        val pIndex = toRelativeIndex(playerIndex)
        if (pIndex !in players.indices) return
        players[pIndex].type = PlayerType.AI

        if (GameConfig.debugEnabled) println("DEBUG_MULTI: player disconnected ${players[pIndex].name}")
        AnalyticsLogger.getInstance().log("player disconnected ${players[pIndex].name}", LogLevel.Normal)

        NetworkService.instance.isOffline

        if (isDisconnectAllowed(pIndex)) {
            disconnectedPlayers[playerId] = true
        }
        // The host is left waiting only when no human seat other than its own remains.
        if (host) {
            waitingForOthers = true
            for (seat in seats) {
                if (!seat.ai && seat.id != myself.id) {
                    waitingForOthers = false
                    break
                }
            }
        }
    }

    // Converts a local (relative) seat index to the shared table index.
    fun toAbsoluteIndex(index: Int): Int {
        // With seatOffset 2 and seatCount 4, local seat 3 maps to (3+2)%4 = 1.
        return (index + seatOffset) % seatCount
    }

    // Converts a shared table index to the local (relative) seat index.
    fun toRelativeIndex(index: Int): Int {
        // With seatOffset 2 and seatCount 4, table seat 1 maps to (1-2+4)%4 = 3; adding seatCount
        // keeps the operand non-negative.
        return (index - seatOffset + seatCount) % seatCount
    }

    /**
     * Converts the list in place, so the caller's list is changed as well as returned.
     */
    fun toAbsoluteIndices(next: ArrayList<Int>): ArrayList<Int> {
        for (i in next.indices) {
            next[i] = toAbsoluteIndex(next[i])
        }

        return next
    }

    open fun onFinish() {
    }

    open fun onSessionInit(myself: ServerPlayer, onlinePlayers: ArrayList<ServerPlayer>, playerCount: Int, master: String, gameId: String) {
    }

    open fun startGame(save: GameSave? = null) {
    }

    open fun onStart() {
    }

    open fun onPause() {
    }

    open fun checkAutoResume() {
        // Nothing is resumed while the deck has no cards.
        if (Game.instance.deck.getAllCards().isEmpty()) return
        // Resumes from the save only when no game is active or resuming and the game state is not
        // online.
        if (!active && !resuming) {
            if (!Game.instance.state.isOnline()) {
                Game.instance.gameSave.start()
            }
        }
    }

    open fun sendQueuedEvent(next: ArrayList<Int>, delay: Double) {
        // Sends the oldest queued action first, so actions leave in the order they were queued.
        if (eventsToSend.isNotEmpty()) {
            val event = eventsToSend[0]
            eventsToSend.removeAt(0)
            println("DEBUG_MULTI sendActionWithManualNext")
            sendEvent(event, toAbsoluteIndices(next), delay)
        }
    }

    /**
     * Cancels the AFK task and resets each player and the event queue; eventsToSend, seats and the
     * AFK bonus are kept.
     */
    open fun reset(): MultiplayerGame {
        for (player in players) {
            player.reset()
        }
        players.clear()
        if (afkTimerTask != null) afkTimerTask!!.cancel()
        afkTimerTask = null
        eventQueue.reset()
        return this
    }

    fun setAFKMyTurn(delaySeconds: Double = 0.0) {
        if (!active) {
            return
        }
        afkRunning = true
        // The delay replaces the timeout only when it is larger and the timeout has not been cut
        // to 1500: with afkTimeout 20000, a delay of 25000 gives 25000 ms, but after an expiry the
        // delay is ignored.
        remainingTime =
            if (delaySeconds > afkTimeout && afkTimeout > 1500) delaySeconds else afkTimeout
        // Cancelling the previous task keeps a single task ticking.
        if (afkTimerTask != null) afkTimerTask!!.cancel()
        val timer = afkTimer
        val task: TimerTask = object : TimerTask() {
            override fun run() {
                // Ticks are posted to the main thread because they update the players and the UI
                // state.
                Handler(Looper.getMainLooper()).post(AfkTickRunnable(this@MultiplayerGame))
            }
        }
        // First tick after 20 ms, then one every 20 ms.
        timer.schedule(task, 20, 20)
        afkTimerTask = task
    }

    fun stopAfkTimer() {
        // Acting with under 8000 ms left at the default timeout raises the bonus by 1000, capped
        // at 3000. Acting with more than afkTimeout-7000 left (13000 at the default), while the
        // last player is inactive or there are no players, lowers it by 500, floored at 0.
        if (remainingTime < 8000 && afkTimeout == GameConfig.defaultAfkTimeout) {
            afkBonus = min(afkBonus + 1000, 3000.0)
        } else if (remainingTime > afkTimeout - 7000 && (players.isEmpty() || !players.last().isActive)) {
            afkBonus = max(afkBonus - 500, 0.0)
        }

        if (afkTimerTask != null) afkTimerTask!!.cancel()
        remainingTime = afkTimeout
        afkTimerTask = null
        afkRunning = false
        SoundManager.instance.stopEndTimer()
    }

    open fun endResume(state: Bidding? = null) {
        // Runs only once per resume: it deals the saved cards, tells the table the resume ended
        // and clears the overlay.
        if (resuming) {
            resuming = false
            println("DEBUG_MULTI end resume")
            val viewModel = Game.instance.extraSave
            viewModel?.dealCards()
            val table = Game.instance.table
            table?.resumeDidEnd()
            AppViewModel.instance.overlay.value = null
        }
    }

    /**
     * Undoes the 1500 ms timeout set after an expiry and clears the waiting-for-human flag.
     */
    open fun resetAfkTimeout() {
        val viewModel = Game.instance.extraSave
        viewModel?.waitingForHuman?.value = false
        remainingTime = GameConfig.defaultAfkTimeout
        afkTimeout = GameConfig.defaultAfkTimeout
    }

    private class AfkTickRunnable(private val game: MultiplayerGame) : Runnable {
        override fun run() {
            game.onAfkTick()
        }
    }

    fun onAfkTick() {
        if (afkRunning && players.isNotEmpty()) {
            val previousTime = remainingTime
            // a higher AFK bonus makes the countdown run faster
            val diminish = if (afkBonus > 500) 20 * ((afkBonus + 500) / 1000) else 20.0
            remainingTime -= diminish
            players[0].updateTimer(remainingTime)
            // The warning sound starts only on the tick that crosses 3000 ms.
            if (previousTime > 3000 && remainingTime <= 3000) SoundManager.instance.playEndTimer()
            if (remainingTime > 0) {
                return
            }
            afkRunning = false
            afkTimerTask?.cancel()
            afkTimerTask = null
            val game = Game.instance.extraSave
            if (game != null && game.waitingForHuman.value == false) Game.instance.extraSave?.waitingForHuman?.value = true
            // The first expiry raises the bonus by 1000, capped at 5000, and cuts the timeout to
            // 1500 ms until resetAfkTimeout restores it.
            if (afkTimeout > 1500) {
                afkBonus = min(afkBonus + 1000, 5000.0)
                afkTimeout = 1500.0
            }
            if (GameConfig.debugEnabled) println("DEBUG_MULTI: afk play")
            val pendingState = eventQueue.current
            // The current state chooses the move for the absent player.
            pendingState?.onAfkTimeout()
        }
    }

    fun sendReaction(reaction: String, playerIndex: Int) {
        // Nothing is shown or sent unless players exist and AdService reports isAdSuppressed.
        if (players.isNotEmpty() && AdService.instance.isAdSuppressed) {
            players[playerIndex].showReaction(reaction)
            // Only reactions from this device are broadcast: its own, or, on the host, an AI
            // seat's, which carries that seat's id under player.
            if (playerIndex == 0 || (host && seats[toAbsoluteIndex(playerIndex)].ai)) {
                val payload = hashMapOf<String, Any>("reaction" to reaction)
                if (playerIndex != 0) payload["player"] = seats[toAbsoluteIndex(playerIndex)].id
                Game.instance.sendAction(EventType.React, payload)
            }
        }
    }

    open fun onNewState(state: Bidding, event: GameAction?) {
        // Falls back to the oldest queued action when the state change brings no event.
        val pending = event ?: eventsToSend.firstOrNull()
        if (event == null && pending != null) {
            print("pb")
        }
        val index = eventsToSend.indexOf(pending)
        if (pending != null && index != -1) {
            // The state's options become the absolute next-player list and its timeout the delay.
            // With no options the action stays queued for a later state.
            if (state.options().isNotEmpty()) {
                val next = state.options()
                println("DEBUG_MULTI newState : " + state.describe())
                sendEvent(pending, toAbsoluteIndices(next), state.timeout)
                eventsToSend.removeAt(index)
            }
        }
    }
}
