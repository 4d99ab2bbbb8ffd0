/*
 * Coordinates a game session: it holds the active rule, the save, the dealer and the GameSession,
 * starts local, online and resumed games, and listens to the realtime connection. A single shared
 * instance comes from getInstance. applyConfig must run before any method that touches the rule,
 * save, deck or session, because it fills those lateinit fields. setState picks the rule for the
 * chosen mode. The start methods seed the RandomSource and reset the session, and incoming
 * messages are forwarded to the GameSession. quitGame cancels the view model scopes, leaves the
 * match when online and returns to Menu.
 */
package jallalor.game

import androidx.lifecycle.viewModelScope
import app.ads.AdManager
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.LogLevel
import app.gameboard.ActivityHost
import app.gameboard.Dealer
import app.gameboard.GameBoardViewModelInterface
import app.gameboard.GameSave
import app.gameboard.Rule
import app.network.AutoResumeManager
import app.network.ConnectionListener
import app.network.EventType
import app.network.RealtimeClient
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R
import com.velteno.common.network.model.Player
import kotlinx.coroutines.cancel
import random.RandomSource
import settings.Preferences
import kotlin.random.Random

open class GameController : ConnectionListener {
    var ruleSet: ActivityHost? = null
    var table: GameBoardViewModelInterface? = null
    private var rating: Int = 0
    private var seed: Int = 0
    lateinit var deck: Dealer
    lateinit var deal: GameSession
    lateinit var customRule: Rule
    lateinit var currentRule: Rule
    /**
     * Starts as Menu, and quitGame assigns Menu directly without going through setState.
     */
    private var state = GameMode.Menu
    lateinit var gameSave: GameSave

    // Manage current online
    var gameId: String? = null
    /**
     * Reset to 0 whenever an online game starts or resumes.
     */
    private var dealIndex = 0
    /**
     * Holds at most one AutoResumeManager after a reconnection. It is cleared by resumeConnection
     * and by onConnectionError.
     */
    private var pendingConnection: AutoResumeManager? = null
    private var players: ArrayList<Player> = ArrayList()
    /**
     * Seeded with 0 until a game starts. Draws made through nextRandom are counted in the save,
     * and restoreSavedGame replays that count to reach the same position.
     */
    var random: RandomSource = RandomSource(0UL)
        private set

    companion object {
        /**
         * by lazy initialises synchronously by default, so the instance is created once, on the
         * first getInstance call.
         */
        private val INSTANCE by lazy { Holder.INSTANCE }

        fun getInstance(): GameController {
            return INSTANCE
        }
    }

    private object Holder {
        val INSTANCE = GameController()
    }

    /**
     * Each mode other than Quick derives currentRule from whatever rule is already current. Quick
     * prepares customRule and switches back to it.
     */
    fun setState(state: GameMode) {
        this.state = state
        when (state) {
            GameMode.Menu -> {}

            GameMode.Quick -> {
                customRule.prepare()
                this.currentRule = this.customRule
            }

            GameMode.Ranked -> {
                this.currentRule = this.currentRule.rankedVariant()
            }

            GameMode.Tournament -> {
                this.currentRule = this.currentRule.onlineVariant()
            }

            GameMode.Multiplayer -> {
                this.currentRule = this.currentRule.onlineVariant()
            }

            GameMode.Friendly -> {
                this.currentRule = this.currentRule.onlineVariant()
            }
        }
    }

    fun getState(): GameMode {
        return this.state
    }

    /**
     * customRule and currentRule both start as the given rule.
     */
    fun applyConfig(rule: Rule, gameSave: GameSave, deck: Dealer, deal: GameSession) {
        this.customRule = rule
        this.currentRule = rule
        this.gameSave = gameSave
        this.deck = deck
        this.deal = deal
    }

    fun startGame() {
        // Local games take a clock-seeded seed, but Ranked uses the seed field instead. The seed
        // and a draw count of zero are written to the save so the sequence can be replayed.
        var seed = Random(System.currentTimeMillis()).nextLong()
        if (state == GameMode.Ranked)
            seed = this.seed.toLong()
        // toULong reinterprets the bits, so a negative seed such as -1 becomes 2^64 - 1.
        this.random = RandomSource(seed.toULong())
        println("Started game with seed $seed")
        gameSave.setSeed(seed)
        gameSave.setRandomCount(0)
        AdManager.getInstance().onGameStarted()
        this.deal.startDeal()
    }

    fun startOnlineGame(
        seed: Long,
        players: ArrayList<Player>,
        master: String,
        gameId: String,
        isFriendly: Boolean,
        token: String?,
        roomCode: String? = null
    ) {
        // Without a current player state, the method returns before anything changes.
        val player =
            AppViewModel.getInstance().playerState.value ?: return
        this.players = players
        this.setState(if (isFriendly) GameMode.Friendly else GameMode.Multiplayer)
        // The controller registers as listener before joining, so session messages reach
        // onMessage.
        RealtimeClient.getInstance().setListener(this)
        this.currentRule = this.currentRule.onlineVariant()
        this.random = RandomSource(seed.toULong())
        println("start online with seed $seed")
        this.dealIndex = 0

        // deal is replaced by a fresh session here, so onJoin below runs on the new instance.
        resetDeal()
        AdManager.getInstance().onGameStarted()
        deal.onJoin(
            player,
            players,
            0,
            master,
            gameId
        )
    }


    /**
     * On reconnect, events are paused and an AutoResumeManager is built from the last host data
     * (the private host in Friendly) and the session's lastSeq. Only one is built while another is
     * pending. If auto-resume is off or there is no host data, the connection-error path runs. A
     * lost connection quits the game.
     */
    override fun onConnectionChanged(connected: Boolean) {
        if (connected) {
            var resumeData = LocalSettings.getInstance().lastHost
            if (state == GameMode.Friendly) {
                resumeData = LocalSettings.getInstance().lastHostPrivate
            }
            deal.setReceivingEvents(false)
            if (LocalSettings.getInstance().isAutoResumeEnabled) {
                if (resumeData != null) {
                    if (pendingConnection == null)
                        pendingConnection = AutoResumeManager(resumeData, deal.lastSeq)
                } else {
                    onConnectionError()
                }
            } else {
                onConnectionError()
            }
        } else {
            quitGame(false)
        }
    }

    /**
     * Messages without an event string are ignored. "disconnect" goes only to onKicked. "conflict"
     * quits the game and shows a notice, and afterwards reaches deal.handleMessage like every
     * other event.
     */
    override fun onMessage(message: HashMap<String, Any>) {
        val event = message["event"] as? String ?: return
        if (event == "disconnect") {
            onKicked(message)
            return
        }
        if (event == "conflict") {
            quitGame(false)
            val viewModel = AppViewModel.getInstance()
            viewModel.displaySnackMessage(viewModel.getContext().getString(R.string.CONFLICT_DESC))
        }
        deal.handleMessage(message)
    }

    override fun onClose() {}

    /**
     * Does nothing while the current game state reports isTransient. Otherwise it quits, drops the
     * pending resume and shows the connection-error notice.
     */
    fun onConnectionError() {
        if (deal.gameState.value?.isTransient() == true)
            return
        quitGame(false)
        this.pendingConnection = null
        val viewModel = AppViewModel.getInstance()
        viewModel.displaySnackMessage(viewModel.getContext().getString(R.string.CONNEXION_ERROR_DESC))
    }

    /**
     * Turns events back on and resyncs a resuming session. An active state is re-entered by
     * clearing its active flag and calling onEnter, and the listener is registered again last.
     */
    fun resumeConnection() {
        deal.setReceivingEvents(true)
        if (deal.isResuming())
            deal.resync()

        if (deal.gameState.value?.isActive() == true) {
            deal.gameState.value?.setActive(false)
            deal.gameState.value?.onEnter()
        }
        this.pendingConnection = null
        RealtimeClient.getInstance()
            .setListener(this)
    }

    // GAME MANAGEMENT
    fun restoreSavedGame() {
        // Starts from the saved seed and discards as many draws as were counted, so with a count
        // of 3 three values are drawn before deal.restore runs.
        if (!gameSave.hasSave()) return
        // valueOf throws if the saved mode name matches no GameMode entry.
        val gameMode = GameMode.valueOf(gameSave.getMode())
        this.setState(gameMode)
        this.random = RandomSource(gameSave.getSeed().toULong())
        val iterations = gameSave.getRandomCount()
        for (i in 0 until iterations)
            this.random.nextInt(100)
        deal.restore(gameSave)
        AppViewModel.getInstance().navigateTo(AppViewModel.Scene.Game)
    }

    /**
     * Ranked gives rating/100 plus a random offset in -10..11, since (0..21) is inclusive. Online
     * modes give 100, and other modes give bonus level × 50. The result is clamped to 0..100, so
     * level 3 yields 150 and then 100.
     */
    fun calculateBonus(): Int {
        var bonus: Int = if (this.state == GameMode.Ranked) {
            this.rating / 100 + ((0..21).random() - 10)
        } else if (this.state.isOnline()) {
            100
        } else {
            (Preferences.getInstance().getBonusLevel() * 50)
        }
        if (bonus > 100) {
            bonus = 100
        } else if (bonus < 0)
            bonus = 0
        return bonus
    }

    /**
     * The draw is counted in the save before it is taken, which keeps restoreSavedGame in step.
     */
    fun nextRandom(max: Int): Int {
        gameSave.incrementRandomCount()
        return this.random.nextInt(max)
    }

    //RESET QUIT
    fun quitGame(showAd: Boolean) {
        // The view model scopes are cancelled before onQuit. The save is cleared only when showAd
        // is true; otherwise it remains for restoreSavedGame. Online teardown runs before the
        // session is reset.
        val analytics = AnalyticsLogger.getLazyInstance()

        analytics.logEvent("quit_game")
        this.table?.let { it.viewModelScope.cancel() }
        this.ruleSet?.let { it.viewModelScope.cancel() }
        this.table?.onQuit()
        val viewModel = AppViewModel.getInstance()
        viewModel.clearOverlay()
        viewModel.goBack()
        if (state.isOnline())
            leaveOnlineMatch()
        if (showAd)
            gameSave.clear()
        resetDeal()
        this.state = GameMode.Menu
    }

    /**
     * Same setup as startOnlineGame, except the session is marked resuming before it joins and
     * then receives the given events. No ad hook is called.
     */
    @OptIn(ExperimentalUnsignedTypes::class)
    fun resumeOnlineGame(
        seed: Long,
        players: ArrayList<Player>,
        master: String,
        gameId: String,
        isFriendly: Boolean,
        token: String?,
        events: ArrayList<HashMap<String, Any>>,
        roomCode: String? = null
    ) {
        AnalyticsLogger.getLazyInstance().logEvent("resume_multi")
        val player =
            AppViewModel.getInstance().playerState.value ?: return
        this.players = players
        this.setState(if (isFriendly) GameMode.Friendly else GameMode.Multiplayer)
        RealtimeClient.getInstance().setListener(this)
        this.currentRule = this.currentRule.onlineVariant()
        this.random = RandomSource(seed.toULong())
        println("start online with seed $seed")
        this.dealIndex = 0

        resetDeal()
        deal.setResuming(true)
        deal.onJoin(
            player,
            players,
            0,
            master,
            gameId
        )
        deal.receiveEvents(events)
    }

    fun sendAction(action: EventType, params: HashMap<String, Any>) {
        // Tags every outgoing message with game "jallalor", writing into the caller's map.
        params["game"] = "JALLALOR".lowercase()
        RealtimeClient.getInstance()
            .send(action, params)
    }

    /**
     * Clears pending analytics and detaches this controller as listener before disconnecting.
     */
    private fun leaveOnlineMatch() {
        val analytics = AnalyticsLogger.getLazyInstance()
        analytics.clearPending()
        RealtimeClient.getInstance().setListener(null)
        RealtimeClient.getInstance().disconnect()
    }

    /**
     * A disconnect that names the local player is only logged. One for another player is passed to
     * the session like a normal message.
     */
    private fun onKicked(message: HashMap<String, Any>) {
        val id = message["player"] as? String ?: ""
        val senderId = deal.myself.getId()

        if (id == senderId) {
            val analytics = AnalyticsLogger.getLazyInstance()
            analytics.log("kicked from gameId: ${deal.lastMessage ?: "-"}", LogLevel.Normal)
        } else {
            this.deal.handleMessage(message)
        }
    }

    /**
     * reset returns the session to use from now on, and deal is replaced by it.
     */
    private fun resetDeal() {
        val analytics = AnalyticsLogger.getLazyInstance()
        analytics.logEvent("reset_deal")

        this.deal = this.deal.reset()
    }
}
