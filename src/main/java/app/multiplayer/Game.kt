/*
 * Holds the one game session and moves it between local and online play. configure must run first,
 * because the rule, save timer, deck and deal are lateinit. Every start path seeds a
 * MersenneTwister so that a seed reproduces a game. Online play registers this object as the
 * socket listener and forwards messages to deal. quitGame tears the session down and returns to
 * Menu.
 */
package app.multiplayer

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.LogLevel
import app.core.MersenneTwister
import app.nav.AppViewModel
import app.session.AutoResumeManager
import app.session.EventType
import app.session.MatchEventListener
import app.session.SocketService
import app.settings.GameSettings
import cards.Deck
import cards.GameViewModel
import cards.TableView
import cards.GameSave
import cards.Turn
import com.velteno.common.network.model.Player
import com.velteno.jallalor.R
import kotlinx.coroutines.cancel
import kotlin.random.Random

@Suppress("LeakingThis")

class Game: MatchEventListener {

    companion object {
        /**
         * Created lazily on first access through Holder, so all callers share one Game.
         */
        val instance: Game by lazy { Holder.instance }
    }

    private object Holder {
        val instance = Game()
    }


    var state = GameState.Menu
    set(state) {
        field = state
        when (state) {
            GameState.Quick -> {
                customRule.reset()
                currentRule = customRule
            }
            GameState.Ranked -> {
                currentRule = currentRule.previous
            }
            GameState.Tournament -> {
                currentRule = currentRule.next
            }
            GameState.Multiplayer -> {
                currentRule = currentRule.next
            }
            GameState.Friendly -> {
                currentRule = currentRule.next

            }
            else -> {}
        }
    }


    lateinit var customRule: Turn
    lateinit var currentRule: Turn
    lateinit var deck: Deck
    lateinit var deal: MultiplayerGame
    lateinit var gameSave: GameSave

    private var players = arrayListOf<Player>()

    var table: TableView? = null

    private var rankPoints = 0
    // Seed used instead of a random one for ranked games
    private var rankedSeed = 0
    var random = MersenneTwister(0UL)
        private set
    var gameId: String? = null
    private var moveCount = 0
    var extraSave: GameViewModel? = null
    private var pendingRequest: AutoResumeManager? = null


    fun configure(rule: Turn, gameSave: GameSave, deck: Deck, deal: MultiplayerGame) {
        this.customRule = rule
        this.currentRule = rule
        this.gameSave = gameSave
        this.deck = deck
        this.deal = deal
    }

    fun startGame() {
        // Non-ranked games use a time-based random Long, while ranked games use rankedSeed, so
        // ranked starts with equal rankedSeed replay alike.
        var seed = Random(System.currentTimeMillis()).nextLong()
        if (state == GameState.Ranked) {
            seed = rankedSeed.toLong()
        }
        random = MersenneTwister(seed.toULong())
        println("Started game with seed $seed")
        // The seed and a zero count go to gameSave, and loadSavedGame later rebuilds the generator
        // from gameSave.time and count.
        gameSave.setDelay(seed)
        gameSave.count = 0
        deal.startGame()
    }

    fun startMulti(seed: Long, players: ArrayList<Player>, master: String, gameId: String, friendly: Boolean, label: String?, extra: String? = null) {
        // Does nothing while the app config has not loaded.
        val config = AppViewModel.instance.config.value ?: return
        this.players = players
        if (friendly) {
            state = GameState.Friendly
        } else {
            state = GameState.Multiplayer
        }
        SocketService.instance.listener = this
        // Assigning state already stepped the rule to next, so this moves it a second step.
        currentRule = currentRule.next
        random = MersenneTwister(seed.toULong())
        println("start online with seed $seed")
        moveCount = 0
        resetDeal()
        deal.onSessionInit(config, players, 0, master, gameId)
    }

    fun resumeMulti(seed: Long, players: ArrayList<Player>, master: String, gameId: String, friendly: Boolean, label: String?, events: ArrayList<HashMap<String, Any>>, extra: String? = null) {
        AnalyticsLogger.getInstance().logEvent("resume_multi")
        val config = AppViewModel.instance.config.value ?: return
        this.players = players
        if (friendly) {
            state = GameState.Friendly
        } else {
            state = GameState.Multiplayer
        }
        SocketService.instance.listener = this
        currentRule = currentRule.next
        random = MersenneTwister(seed.toULong())
        println("start online with seed $seed")
        moveCount = 0
        resetDeal()
        // resuming is set before the stored events are replayed through processEvents; resumeGame
        // later calls endResume.
        deal.resuming = true
        deal.onSessionInit(config, players, 0, master, gameId)
        deal.processEvents(events)
    }

    private fun leaveOnlineGame() {
        AnalyticsLogger.getInstance().clearPending()
        SocketService.instance.listener = null
        SocketService.instance.disconnect()
    }

    override fun onDisconnected(willRetry: Boolean) {
        // On retry, the Resume overlay shows and the last room for the current mode seeds a single
        // AutoResumeManager with the deal's last event id. With no room the game quits with an error message, and with no
        // retry it quits quietly.
        if (willRetry) {
            val room = if (state == GameState.Friendly) LocalSettings.getInstance().lastHostPrivate else LocalSettings.getInstance().lastHost
            deal.autoResumeEnabled = false
            if (room != null) {
                if (pendingRequest == null) {
                    AppViewModel.instance.setOverlay(AppViewModel.Scene.Resume)
                    pendingRequest = AutoResumeManager(room, deal.lastEventId)
                }
            } else {
                showConnectionError()
            }
        } else {
            quitGame(false)
        }
    }

    fun showConnectionError() {
        quitGame(false)
        pendingRequest = null
        AppViewModel.instance.displaySnackMessage(AppViewModel.instance.getApplication<Application>().getString(R.string.CONNEXION_ERROR_DESC))
    }

    override fun onConnected() {

    }

    override fun onMessage(message: HashMap<String, Any>) {
        // Messages without an event string are dropped, and disconnects go only to
        // handleDisconnect; a conflict quits the game but is still passed on to deal.
        val event = message["event"] as? String ?: return
        if (event == "disconnect") {
            handleDisconnect(message)
            return
        }
        if (event == "conflict") {
            quitGame(false)
            AppViewModel.instance.displaySnackMessage(AppViewModel.instance.getApplication<Application>().getString(R.string.CONFLICT_DESC))
        }
        deal.receiveMessage(message)
    }

    fun resumeGame() {
        // Re-enables auto-resume and ends replay. It restarts an active queue by clearing its flag
        // before onStart, then drops the pending request and the Resume overlay.
        deal.autoResumeEnabled = true
        if (deal.resuming) {
            deal.endResume()
        }
        if (deal.eventQueue.current?.paused == true) {
            deal.eventQueue.current?.paused = false
            deal.eventQueue.current?.onStart()
        }
        pendingRequest = null
        if (AppViewModel.instance.overlay.value == AppViewModel.Scene.Resume) AppViewModel.instance.clearOverlay()
        SocketService.instance.listener = this
    }

    fun loadSavedGame() {
        if (!gameSave.isRunning) {
            return
        }
        state = GameState.valueOf(gameSave.label)
        random = MersenneTwister(gameSave.time.toULong())
        // Replays count draws so the generator reaches its saved position; with count 3 it
        // discards three values before play resumes.
        for (i in 0 until gameSave.count) {
            random.nextInt(100)
        }
        deal.startGame(gameSave)
        AppViewModel.instance.navigate(AppViewModel.Scene.Game)
    }

    fun computeScore(): Int {
        var score = when (state) {
            // Uses Kotlin's default random, not the seeded generator: for example, 5000 rank
            // points gives 50 plus an offset from -10 to 11, so the score lies between 40 and 61.
            // The result is clamped to 0..100.
            GameState.Ranked -> rankPoints / 100 + (0..21).random() - 10
            GameState.Multiplayer, GameState.Friendly, GameState.Tournament -> 100
            else -> GameSettings.instance.aiLevel * 50
        }
        if (score > 100) score = 100
        if (score < 0) score = 0
        return score
    }

    fun nextRandom(below: Int): Int {
        gameSave.incrementCount()
        return random.nextInt(below)
    }

    private fun handleDisconnect(message: HashMap<String, Any>) {
        val id = message["player"] as? String ?: ""
        val myId = deal.myself.id
        // A disconnect for this device's own id is only logged; other players' disconnects go to
        // deal.
        if (id == myId) {
            AnalyticsLogger.getInstance().log("kicked from gameId: ${deal.gameId ?: "-"}", LogLevel.Normal)
        } else {
            deal.receiveMessage(message)
        }
    }

    fun quitGame(save: Boolean) {
        AnalyticsLogger.getInstance().logEvent("quit_game")
        // Cancels the view models' coroutines, clears the UI and goes back, then leaves the socket
        // only for online modes before resetting to Menu.
        table?.viewModelScope?.cancel()
        extraSave?.viewModelScope?.cancel()
        table?.clearPlayer1Selection()
        AppViewModel.instance.clearOverlay()
        AppViewModel.instance.goBack()
        if (state.isOnline()) leaveOnlineGame()
        if (save) {
            gameSave.pause()
        }
        resetDeal()
        pendingRequest = null
        state = GameState.Menu
    }

    private fun resetDeal() {
        AnalyticsLogger.getInstance().logEvent("reset_deal")
        deal = deal.reset()
    }

    fun sendAction(action: EventType, params: HashMap<String, Any>) {
        // Every outgoing message is tagged under the game key before it is sent.
        params["game"] = "JALLALOR".lowercase()
        SocketService.instance.send(action, params)
    }

}
