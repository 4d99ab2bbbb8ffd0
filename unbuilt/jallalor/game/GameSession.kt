/*
 * Runs one client's side of a multiplayer card game: server messages are parsed into GameAction
 * objects, filtered by canPlay and duplicate checks, and dispatched to a StateMachine. Seats are
 * kept locally with seat 0 treated as the local player, and seatOffset converts them to and from
 * server indices. Actions by seat 0, or by AI seats while this client holds the turn, wait in
 * events until a state change names the next players; they then go to outbox with rotated seat
 * lists. A countdown on the main thread drains an AFK budget every 20 ms and forces a play when it
 * reaches zero.
 */
package jallalor.game

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.LogLevel
import app.ads.SoundManager
import app.gameboard.Card
import app.gameboard.GamePlayer
import app.gameboard.GameSave
import app.gameboard.Hand
import app.gameboard.PlayerType
import app.network.AccountRepository
import app.network.MessageType
import app.network.PendingEvent
import app.settings.Preferences
import app.viewmodel.AppViewModel
import com.velteno.common.network.model.Player
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlin.math.min

open class GameSession {

    // state
    var finished = false
        private set
    var lastSeq = 0
        private set
    var started = false

    /**
     * Out-of-range seats are rejected and connection changes always pass. Another seat's action
     * skips the state check unless that seat is AI and this client holds the turn. Everything
     * else, including negative seats, is decided by the current state, and there is no state
     * before the machine starts.
     */
    open fun canPlay(event: GameAction): Boolean {
        if (event.player >= playerModels.size)
            return false

        if (event.action == ActionType.Connect || event.action == ActionType.Disconnect)
            return true

        if (event.player > 0 && (playerModels[event.player].type != PlayerType.AI || !myTurn))
            return true

        return gameState.currentState?.canPlay(event) ?: false
    }

    var round = 0
    var ready = false
    var lastErrorMessage: String? = null

    lateinit var myself: Player
    var seatOffset = 0
    var myTurn = false
    var currentPlayerId = ""
    var waiting = true
    private var afkTimeLeft = 0.0
    private var afkTimer: TimerTask? = null
    private var afkPenalty = 0.0
    private var afkRunning = false
    var synced = false
    var outboxSize = 0

    /**
     * Takes the oldest queued action. Times below 1000 are multiplied by 1000, so 0.5 becomes 500,
     * while 1500 passes unchanged.
     */
    open fun sendNextEvent(next: ArrayList<Int>, time: Double) {
        if (events.isNotEmpty()) {
            val event = events.first()
            events.removeAt(0)
            println("DEBUG_MULTI sendActionWithManualNext")
            if (time < 1000) {
                sendEvent(
                    event,
                    rotatePlayers(next),
                    1000 * time
                )
            } else {
                sendEvent(
                    event,
                    rotatePlayers(next),
                    time
                )
            }
        }
    }

    // Local seat index to server index.
    fun rotatePlayer(id: Int): Int {
        // With nbPlayers 4 and seatOffset 1, local seat 3 maps to (3+1)%4 = 0.
        return (id + seatOffset) % nbPlayers
    }

    // Server index to local seat index.
    fun unrotatePlayer(index: Int): Int {
        val count = nbPlayers
        // Adding count keeps the dividend non-negative when index is below seatOffset. With offset
        // 1 and 4 seats, server index 0 maps to (0-1+4)%4 = 3.
        return (index - seatOffset + count) % count
    }

    // resume
    var resuming = false
    var listeningToMultiEvents = true

    var hands = ArrayList<Hand>()
    val playerModels = ArrayList<GamePlayer>()
    var state = SessionState.None

    // state machine
    val gameState: StateMachine = StateMachine()

    var lastTurnIndex = -1

    // state
    var nbPlayers = 4
    var players = ArrayList<Player>()

    private val events = ArrayList<GameAction>()
    var afkTimeout = GameConfig.AFK_TIMEOUT
        private set

    /**
     * Parsed history goes straight to the state machine, bypassing the canPlay, duplicate, AFK and
     * queueing steps of handleEvent.
     */
    private fun dispatchEvents(events: ArrayList<GameAction>) {
        for (event in events) {
            gameState.dispatchEvent(event)
        }
    }

    fun receiveMessage(message: HashMap<String, Any>) {
        val eventName = message["event"] as? String
        // Reactions are routed by player id and never reach the state machine or lastSeq.
        if (eventName != null && eventName == "react") {
            val player = message["player"] as? String
            val reaction = message["reaction"] as? String
            if (player != null && reaction != null) {
                sendReaction(reaction, unrotatePlayer(indexOfPlayer(player)))
            }
            return
        }
        AnalyticsLogger.getInstance().log("receive event: $message", LogLevel.Normal)
        val event = GameAction(message, this, GameController.getInstance().deck)
        if (event.action != ActionType.Unknown) {
            // An action without an id keeps the previous sequence number.
            lastSeq = event.id ?: lastSeq
            // Every recognized incoming action drops all pending outgoing ones.
            outbox.clear()
            handleEvent(event)
        } else {
            AnalyticsLogger.getInstance().logError("event not recognized: $message")
        }
    }

    private fun handleDisconnect(playerId: String, master: String?) {
        if (players.size == 0)
            return
        // A named master becomes the current player only when this client does not already hold
        // the turn.
        if (master != null && !myTurn) {
            currentPlayerId = master
            myTurn = master == myself.id
        }
        else if (myTurn && master != null) {
            // Already master: the id is only compared here.
            master == myself.id
        }
        // The linear search leaves i equal to players.size when the id is absent, and the guard
        // below then returns.
        var i = 0
        for (player in players) {
            if (player.id == playerId) {
                break
            }
            i++
        }
        if (i >= players.size) {
            return
        }
        // The server-side list and the local seat model are both flipped to AI, so canPlay and the
        // relay rule in handleEvent treat the seat as AI from now on.
        players[i].ai = true
        val id = unrotatePlayer(i)
        playerModels[id].type = PlayerType.AI
        if (GameConfig.DEBUG) {
            println("DEBUG_MULTI: player disconnected ${playerModels[id].name}")
        }
        AnalyticsLogger.getInstance().log("player disconnected ${playerModels[id].name}", LogLevel.Normal)
        AccountRepository.getInstance().refresh()
        if (isDisconnected(id)) {
            disconnected[playerId] = true
        }

        // While holding the turn, waiting stays true only if every other player is AI; a single
        // remaining human sets it false.
        if (myTurn) {
            waiting = true
            for (player in players) {
                if (player.ai || player.id == myself.id) {
                    continue
                }
                waiting = false
                break
            }
        }
    }

    /**
     * Mirrors the end of handleDisconnect, returning the seat to human control; unknown ids are
     * ignored.
     */
    fun connectPlayer(playerId: String) {
        var i = 0
        for (player in players) {
            if (player.id == playerId) {
                break
            }
            i++
        }
        if (i >= players.size) {
            return
        }
        players[i].ai = false
        val id = unrotatePlayer(i)
        playerModels[id].type = PlayerType.Human
    }

    /**
     * The order matters: rejected or duplicate actions never stop the AFK timer or get queued, and
     * queueing happens before dispatchEvent, so the action is already in the list that
     * onStateChanged searches.
     */
    open fun handleEvent(event: GameAction) {
        if (!canPlay(event)) {
            AnalyticsLogger.getInstance().logFlagged("cant play event ${event.description} state : ${gameState.currentState?.name}")
            return
        }

        if (gameState.isDuplicateAction(event)) {
            AnalyticsLogger.getInstance().logInfo("local double event ${event.description}")
            return
        }

        // Gestion spéciale des événements Play
        if (event.action == ActionType.Play) {
            if (event.cards.isEmpty()) {
                AnalyticsLogger.getInstance().logInfo("Play empty cards")
                return
            }
        }

        // Before the game starts, actions are only dispatched, with no AFK, connection or relay
        // handling.
        if (started) {
            // Gestion AFK
            if (event.player == 0 && afkRunning) {
                stopAfkTimer()
            }

            // Gestion connexion
            if (event.action == ActionType.Connect) {
                val playerId = event.playerId
                if (playerId != null) {
                    connectPlayer(playerId)
                }
            }

            // Gestion événements attendus
            if (event.player != -1 && (event.player == 0 || myTurn && players[rotatePlayer(event.player)].ai)) {
                // Seat 0's own actions are relayed, and so are AI seats' actions when this client
                // holds the turn; seat -1 is never relayed.
                queueForSending(event)
            }

            // Gestion déconnexion
            if (event.action == ActionType.Disconnect && event.playerId != null) {
                handleDisconnect(event.playerId!!, event.master)
            }
        }

        gameState.dispatchEvent(event)
    }

    open fun sendEvent(
        event: GameAction,
        next: ArrayList<Int>,
        delay: Double
    ) {
        // An action without an id takes the state machine's next id, so outgoing entries stay in
        // sequence.
        if (event.id == null) {
            event.id = gameState.nextStateId
        }
        // Nothing is transmitted here; the entry waits in outbox, which receiveMessage clears on
        // the next recognized incoming action.
        outbox.add(PendingEvent(event, next, delay))
        Log.d("Autoresume", "send event ${event.description}")
    }

    open fun onStateChanged(state: TurnState, event: GameAction?) {
        // Without an explicit action, the oldest queued one is used.
        val sentEvent = event ?: events.firstOrNull()
        if (event == null && sentEvent != null) {
            print("pb")
        }
        val index = events.indexOf(sentEvent)
        // Sending happens only if the action is still queued and the new state names next players;
        // an action that was never queued is not sent.
        if (sentEvent != null && index != -1 && state.next.isNotEmpty()) {
            println("DEBUG_MULTI newState : ${state.name}")
            sendEvent(sentEvent, rotatePlayers(state.next), state.delay)
            events.removeAt(index)
        }
    }

    open fun isDisconnected(id: Int): Boolean {
        return false
    }

    open fun onSetup() {
    }

    open fun onTeardown() {
    }

    open fun onReset() {
    }

    /**
     * Returns this so calls can be chained. Cancelling the task also stops its Timer thread
     * through the cancel override in setAFKMyTurn.
     */
    open fun reset(): GameSession {
        for (gPlayer in playerModels)
            gPlayer.dispose()
        playerModels.clear()
        // Annuler le timer
        this.afkTimer?.cancel()
        this.afkTimer = null

        gameState.reset()
        return this
    }

    val outbox = ArrayList<PendingEvent>()

    // Joueurs déconnectés
    private val disconnected = HashMap<String, Boolean>()


    fun receiveEvents(events: ArrayList<HashMap<String, Any>>) {
        dispatchEvents(parseEvents(events))
    }

    // Ask for a resume when a room exists and no game is running.
    open fun tryAutoResume() {
        // Reconnection starts only when a room exists, no game is started or resuming, and the
        // mode is not local.
        if (GameController.getInstance().room.players.isEmpty()) {
            return
        }
        if (!started && !resuming && !GameController.getInstance().state.isLocal()) {
            GameController.getInstance().reconnection.start()
        }
    }

    /**
     * Keys: "e" is the action name, "p" the server seat, "c" a card id list or a single id, "k",
     * "b" and "po" a value, "rc" a return card, "i" the node id. Numbers may arrive as Int or
     * Double. Entries whose action is not recognized or whose seat is missing are skipped. With
     * seatOffset 1 and 4 seats, {"p": 2.0, "c": [5, 7]} becomes local seat 1 holding deck[5] and
     * deck[7].
     */
    fun parseEvents(events: ArrayList<HashMap<String, Any>>): ArrayList<GameAction> {
        val parsedEvents = ArrayList<GameAction>()
        for (event in events) {
            val action = ActionType.parse(event["e"] as? String ?: "")
            val player = event["p"] as? Int ?: (event["p"] as? Double)?.toInt()
            if (action == null || player == null)
                continue
            val cards = ArrayList<Card>()
            val cardsIds = event["c"] as? ArrayList<*>
            // Each list element must be a Number, or the cast throws.
            val cardIdArray = cardsIds?.map { (it as Number).toInt() }?.toIntArray()
            val somecardId = event["c"] as? Int ?: (event["c"] as? Double)?.toInt()
            if (cardIdArray != null) {
                for (cardId in cardIdArray) {
                    val card = GameController.getInstance().deck[cardId]
                    cards.add(card)
                }
            } else if (somecardId != null) {
                val card = GameController.getInstance().deck[somecardId]
                cards.add(card)
            }
            val newEvent = GameAction(action, unrotatePlayer(player), cards = cards)
            val value1 = event["k"] as? Int ?: (event["k"] as? Double)?.toInt()
            val value2 = event["b"] as? Int ?: (event["b"] as? Double)?.toInt()
            val value3 = event["po"] as? Int ?: (event["po"] as? Double)?.toInt()
            // Only one value is kept, in the order k, then b, then po.
            if (value1 != null) {
                newEvent.value = value1
            }
            else if (value2 != null) {
                newEvent.value = value2
            }
            else if (value3 != null) {
                newEvent.value = value3
            }

            val returnCardId = event["rc"] as? Int ?: (event["rc"] as? Double)?.toInt()
            // Negative return ids mean no return card.
            if (returnCardId != null && returnCardId >= 0) {
                newEvent.returnCards = arrayListOf(GameController.getInstance().deck[returnCardId])
            }

            // A missing node id becomes 0 rather than null, so sendEvent will not replace it.
            val nodeId = event["i"] as? Int ?: (event["i"] as? Double)?.toInt() ?: 0
            newEvent.id = nodeId

            parsedEvents.add(newEvent)
        }
        return parsedEvents
    }

    open fun startGame(modeData: GameSave? = null) {}

    open fun describeGame(isTournament: Boolean): String? {
        return null
    }

    open fun queueForSending(event: GameAction) {
        // Actions with an invalid type are dropped. Queued ones record the current time in
        // seconds, with Friendly games stored apart from other modes.
        if (event.isActionTypeValid) {
            events.add(event)
            if (GameController.getInstance().state == GameMode.Friendly) {
                LocalSettings.getInstance().lastHostStartTimePrivate = System.currentTimeMillis() / 1000
            } else {
                LocalSettings.getInstance().setLastHostStartTime(System.currentTimeMillis() / 1000)
            }
        }
    }

    open fun onJoin(
        myself: Player,
        onlinePlayers: ArrayList<Player>,
        index: Int,
        master: String,
        gameId: String
    ) {
    }

    open fun endResume(state: TurnState? = null) {
        // Has an effect only once per resume: the flag is cleared first, then the rule set and
        // board are told and resumeState is cleared.
        if (resuming) {
            resuming = false
            println("DEBUG_MULTI end resume")
            GameController.getInstance().gameRuleSet?.onResumeEnded()
            GameController.getInstance().board?.onResumeEnded()
            AppViewModel.getInstance().resumeState.value = null
        }
    }

    fun setAFKMyTurn(afkTime: Double = 0.0) {
        if (!started) {
            return
        }
        this.afkRunning = true
        val maxTime = this.afkTimeout
        // A caller's time beats the timeout only if it is larger and the timeout is still above
        // 1500. With the timeout at 20000, 25000 stays 25000 and 10000 becomes 20000; once the
        // timeout has dropped to 1500, the budget is always 1500.
        this.afkTimeLeft =
            if (afkTime > maxTime && maxTime > 1500.0) {
                afkTime
            } else {
                maxTime
            }
        val existingTimer = this.afkTimer
        if (existingTimer != null) {
            existingTimer.cancel()
        }
        // A non-daemon timer fires every 20 ms after a 20 ms delay. Each tick posts tickAfk to the
        // main looper, so the countdown state is only touched on the main thread.
        val newTimer = Timer(
            "AFK_TIMER",
            false
        )
        val timerTask = object : TimerTask() {
            // Cancelling the task also stops its Timer thread, so replacing or clearing afkTimer
            // releases the thread.
            override fun cancel(): Boolean {
                newTimer.cancel()
                return super.cancel()
            }

            override fun run() {
                Handler(Looper.getMainLooper())
                    .post {
                        tickAfk()
                    }
            }
        }

        newTimer.schedule(timerTask, 20L, 20L)
        this.afkTimer = timerTask
    }

    fun stopAfkTimer() {
        // Slow answers raise the penalty, quick ones lower it.
        if (afkTimeLeft < 8000.0 && afkTimeout == GameConfig.AFK_TIMEOUT) {
            afkPenalty = min(afkPenalty + 1000.0, 3000.0)
        } else if (afkTimeLeft > afkTimeout - 7000 && (playerModels.isEmpty() || !playerModels.first().isAutoPlaying())) {
            afkPenalty = max(afkPenalty - 500, 0.0)
        }
        afkTimer?.cancel()
        // The budget refills to the current timeout, which may be the reduced 1500.
        afkTimeLeft = afkTimeout
        afkTimer = null
        afkRunning = false
        SoundManager.instance.stopEndTimer()
    }

    fun tickAfk() {
        if (this.afkRunning) {
            if (playerModels.isNotEmpty()) {
                var newAfkTime = this.afkTimeLeft
                val currentAfkTime = newAfkTime
                // Each 20 ms tick removes 20, or 20*((penalty+500)/1000) when penalty exceeds 500.
                // At penalty 1000, a tick removes 30, so 20000 lasts about 667 ticks instead of
                // 1000. At penalty 3000, a tick removes 70.
                newAfkTime -=
                    if (this.afkPenalty > 500.0) {
                        20.0 * ((this.afkPenalty + 500) / 1000)
                    } else {
                        20.0f.toDouble()
                    }
                this.afkTimeLeft = newAfkTime
                playerModels[0].setTimeLeft(newAfkTime)
                // The warning sound plays once, on the tick that crosses 3000.
                if (currentAfkTime > 3000.0) {
                    if (newAfkTime <= 3000.0) {
                        SoundManager.instance.playEndTimer()
                    }
                }
                if (newAfkTime > 0.0) {
                    return
                }
                this.afkRunning = false
                val existingTimer = this.afkTimer
                if (existingTimer != null) {
                    existingTimer.cancel()
                }
                this.afkTimer = null
                // timeExpired is set only when it currently holds false; a null rule set or value
                // leaves it alone.
                val canAfkPlay = GameController.getInstance().gameRuleSet?.timeExpired?.value == false
                if (canAfkPlay) {
                    GameController.getInstance().gameRuleSet?.timeExpired?.value = true
                }
                // The first expiry at a longer timeout adds 1000 penalty, up to 5000, and shrinks
                // later turns to 1500 until resetTimers runs.
                if (this.afkTimeout > 1500.0) {
                    this.afkPenalty = min(this.afkPenalty + 1000, 5000.0)
                    this.afkTimeout = 1500.0
                }
                if (GameConfig.DEBUG) {
                    println("DEBUG_MULTI: afk play")
                }
                gameState.currentState?.afkPlay()
            }
        }
    }

    open fun resetTimers() {
        GameController.getInstance().gameRuleSet?.timeExpired?.value = false
        // Restores the default budget and timeout but leaves afkPenalty unchanged.
        this.afkTimeout = 20000.0f.toDouble()
        this.afkTimeLeft = 20000.0f.toDouble()
    }


    /**
     * Rotates in place and returns the same list, so a caller's list such as state.next now holds
     * server indices and must not be rotated again.
     */
    fun rotatePlayers(next: ArrayList<Int>): ArrayList<Int> {
        for (i in next.indices) {
            next[i] = this.rotatePlayer(next[i])
        }
        return next
    }

    fun updateCurrentPlayer(currentPlayerId: String?) {
        // A null id leaves the current player and myTurn unchanged.
        if (currentPlayerId != null) {
            this.currentPlayerId = currentPlayerId
            this.myTurn = currentPlayerId == this.myself.id
        }
    }

    /**
     * Returns a server-side index, or -1 when no player has that id.
     */
    fun indexOfPlayer(player: String): Int {
        for (i in players.indices) {
            if (players[i].id == player) {
                return i
            }
        }
        return -1
    }

    /**
     * player is a local seat. The reaction shows only if models exist and reactions are enabled in
     * Preferences. It is broadcast only for seat 0, or for an AI seat while this client holds the
     * turn. Only the AI case carries that player's server id.
     */
    fun sendReaction(reaction: String, player: Int) {
        if (playerModels.isNotEmpty()) {
            if (Preferences.getInstance().reactionsEnabled()) {
                playerModels[player].showReaction(reaction)
                if (player == 0 || myTurn && players[rotatePlayer(player)].ai) {
                    val data = hashMapOf<String, Any>(
                        "reaction" to reaction
                    )
                    if (player != 0) {
                        data["player"] = players[rotatePlayer(player)].id
                    }
                    GameController.getInstance().sendAction(MessageType.React, data)
                }
            }
        }
    }
}
