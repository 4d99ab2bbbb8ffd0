/*
 * Runs the private-room flow for a four-slot multiplayer match: it asks the server for a room,
 * opens a socket to the room's host, can reconnect to a previously hosted room, and lets the host
 * approve or reject joiners before handing off to the shared Game singleton. Compose state fields
 * carry flags and the player list to the UI, while private flags (connecting, resuming,
 * gameStarted, gameId) track the socket session. As the socket listener it gets onConnected,
 * onMessage and onDisconnected, and onMessage dispatches on the "event" key. Failures go through
 * handleConnectionError, which branches on resuming; resetState clears the session, and
 * resetToDefaults also restores the default room name.
 */
package app.ui.garrevo

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.SoundManager
import com.velteno.common.network.model.Player
import com.velteno.common.network.model.buildPlayer
import com.velteno.common.network.model.MatchMakingRequest
import com.velteno.common.network.model.Game as PrivateGame
import app.multiplayer.Game
import app.multiplayer.GameState
import android.app.Application
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene
import app.session.EventType
import app.session.MatchEventListener
import app.session.NetworkService
import app.session.SocketService
import app.settings.GameSettings
import com.velteno.jallalor.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Passed as the listener to SocketService.connect, so the socket callbacks below arrive here.
 */
class GarreVoViewModel : ViewModel(), MatchEventListener {

    // Current game and list of available private games
    val game = mutableStateOf<PrivateGame?>(null)
    val games = mutableStateOf<List<PrivateGame>>(emptyList())

    // Status flags
    val loading = mutableStateOf(false)
    val roomName = mutableStateOf("")
    val actionInProgress = mutableStateOf(false)
    val creating = mutableStateOf(false)
    val joining = mutableStateOf(false)

    /**
     * Starts true and becomes false after the first getPrivateGames call, whether or not that call
     * succeeds.
     */
    val resumeAvailable = mutableStateOf(true)
    /**
     * Socket host id. It is set from the matchmaking response in createGame or from LocalSettings
     * in resumeGame, and cleared by resetState and by a failed resume.
     */
    private var gameId: String? = null

    private var connecting = false
    private var roomFull = false
    val isGameStarted: Boolean
        get() = gameStarted

    private var gameStarted = false

    val isResuming: Boolean
        get() = resuming

    private var resuming = false
    /**
     * Seeded from GameSettings when the view model is built; setAiLevel changes only this state,
     * which createGame sends in its request.
     */
    val aiLevel = mutableStateOf(GameSettings.instance.aiLevel)

    val players = mutableStateListOf<Player>()

    /**
     * actionInProgress stays true until a "join" answer or resetState clears it, so repeated calls
     * are ignored; the socket is only asked to connect when gameId is set.
     */
    fun connectToGame() {

        if (actionInProgress.value) return
        actionInProgress.value = true
        connecting = true
        gameId?.let {
            SocketService.instance.connect(this, it)
        }
    }

    /**
     * Same detach-then-disconnect pair used in onConnected and in the resume branch of
     * handleConnectionError.
     */
    fun disconnectSocket() {
        SocketService.instance.listener = null
        SocketService.instance.disconnect()
    }

    /**
     * Sends the refusal through Game.instance and drops the player locally without waiting for a
     * reply; does nothing when there is no current game.
     */
    fun rejectPlayer(playerId: String) {
        val game = game.value ?: return
        Game.instance.sendAction(
            EventType.Join,
            hashMapOf("is_allowed" to false, "player_id" to playerId, "game_id" to game.id)
        )
        players.removeAll { it.id == playerId }
    }

    fun resumeGame() {
        // The `!!` below throws if no hosted game was stored, so callers must only offer resume
        // when one exists.
        val previousId = LocalSettings.getInstance().lastHostPrivate
        resuming = true
        gameId = previousId
        SocketService.instance.connect(this, previousId!!)
        // Timeout of 20000 ms: if neither a "start" nor a "resume" message has set gameStarted by
        // then and resuming is still true, the resume counts as failed.
        viewModelScope.launch {
            delay(20000)
            if (isResuming && !isGameStarted) {
                handleConnectionError()
            }
        }
    }

    fun setAiLevel(aiLevel: Int) {
        this.aiLevel.value = aiLevel
    }

    fun setConnecting(connecting: Boolean) {
        this.connecting = connecting
    }

    fun setGameId(gameId: String?) {
        this.gameId = gameId
    }

    /**
     * joining stays true until resetState, so only one fill request goes out per session.
     */
    fun requestNewGame() {
        if (joining.value) return
        joining.value = true
        SocketService.instance.send(
            EventType.Fill,
            hashMapOf("game" to "JALLALOR".lowercase(), "slots" to 4)
        )
    }

    /**
     * Every branch quits the game and resets to defaults. Only a resume that will not reconnect
     * also forgets the stored host and skips the error message.
     */
    override fun onDisconnected(reconnect: Boolean) {
        val vm = AppViewModel.instance
        if (gameId != null) {
            // Abnormal stop
            if (resuming && !reconnect) {
                // The previously hosted game is forgotten
                LocalSettings.getInstance().lastHostPrivate = null
                Game.instance.quitGame(Game.instance.deal.ready)
                resetToDefaults()
            } else {
                // Show message
                Game.instance.quitGame(Game.instance.deal.ready)
                resetToDefaults()
                vm.displaySnackMessage(vm.getApplication<Application>().getString(R.string.CONNEXION_ERROR_DESC))
            }
        } else {
            // Show message
            Game.instance.quitGame(Game.instance.deal.ready)
            resetToDefaults()
            vm.displaySnackMessage(vm.getApplication<Application>().getString(R.string.CONNEXION_ERROR_DESC))
        }

    }

    override fun onMessage(message: HashMap<String, Any>) {
        // Messages without a string "event" are ignored.
        val event = message["event"] as? String ?: return
        val vm = AppViewModel.instance

        when (event) {


            "find" -> {
                (message["players"] as? ArrayList<HashMap<String, Any>>)?.let { rawList ->
                    val uiPlayers = rawList.map { buildPlayer(it) }
                    // The server list replaces the local one wholesale rather than merging.
                    players.clear()
                    players.addAll(uiPlayers)
                }
                // Update state flags
                if (players.size == 4) {
                    // Set only when exactly four players are listed; resetState clears it.
                    roomFull = true
                }

            }

            "start" -> {
                (message["players"] as? ArrayList<HashMap<String, Any>>)?.let { rawList ->
                    val uiPlayers = rawList.map { buildPlayer(it) }
                    players.clear()
                    players.addAll(uiPlayers)
                    // Accept Integer or Long
                    val seed = message["seed"] as? Long ?: (message["seed"] as? Int)?.toLong()
                    val master = message["master"] as? String
                    val gameId = message["id"] as? String

                    // We check for missing values
                    if (seed == null || master == null || gameId == null) {
                        handleConnectionError()
                        return
                    }

                    // Reset context
                    SoundManager.instance.playBegin()
                    // Stores the view model's gameId field (the host it connected to), not the
                    // local match id parsed above that shadows it. Together with the start time in
                    // seconds, this is what resumeGame reads back later.
                    LocalSettings.getInstance().lastHostPrivate = this@GarreVoViewModel.gameId
                    LocalSettings.getInstance().lastHostStartTimePrivate = System.currentTimeMillis() / 1000

                    // Setting this keeps the 20-second resume timeout from firing.
                    gameStarted = true

                    Game.instance.state = GameState.Multiplayer
                    // The whole start path sits inside the players block, so a message without a
                    // players list changes nothing.
                    Game.instance.startMulti(seed, ArrayList(uiPlayers), master, gameId, true, null)

                    AppViewModel.instance.navigate(Scene.Game)
                }

            }

            "resume" -> {
                (message["players"] as? ArrayList<Map<String, Any>>)?.let { rawList ->
                    val uiPlayers = rawList.map { buildPlayer(it) }
                    players.clear()
                    players.addAll(uiPlayers)
                    // A resume needs exactly four players; for example, three listed players log
                    // the event and fail the connection.
                    if (uiPlayers.size != 4) {
                        AnalyticsLogger.getInstance()
                            .logAndFlush("BUG: start without 4 players ")
                        handleConnectionError()
                        return
                    }
                }

                // Accept Integer or Long
                val seed = message["seed"] as? Long ?: (message["seed"] as? Int)?.toLong()
                val master = message["master"] as? String
                val gameId = message["id"] as? String

                // We check for missing values
                if (seed == null || master == null || gameId == null) {
                    handleConnectionError()
                    return
                }
                // History can be missing, default to empty ArrayList
                val history = message["history"] as? ArrayList<HashMap<String, Any>> ?: ArrayList()

                gameStarted = true

                SoundManager.instance.playBegin()

                Game.instance.state = GameState.Multiplayer
                Game.instance
                    .resumeMulti(seed, ArrayList(players.toList()), master, gameId, true, null, history)
                vm.navigate(Scene.Game)
            }

            "disconnect" -> {
                val playerId = message["player"] as? String
                val master = message["master"] as? String

                // Empty strings count as absent, so an empty master leaves the current master in
                // place.
                if (master != null && master.isNotEmpty()) {
                    // Master update
                    game.value?.let { game -> game.master = master }
                }
                // Player update
                if (playerId != null && playerId.isNotEmpty()) {
                    // Removes the departed player by id; unknown ids leave the list unchanged.
                    players.removeAll { it.id == playerId }
                }

            }

            "join" -> {
                // Answers are only acted on while a connectToGame attempt is pending. A refusal or
                // a missing is_allowed resets the session.
                if (actionInProgress.value) {
                    val allowed = message["is_allowed"] as? Boolean
                    if (allowed == true) {
                        actionInProgress.value = false
                        AppViewModel.instance.clearOverlay()
                        AppViewModel.instance.navigate(Scene.GarreVoWaiting)
                    } else {
                        resetState()
                        AppViewModel.instance.clearOverlay()
                    }
                }
            }

        }

    }

    override fun onConnected() {
        // Creating path: if the user has left the create overlay while connecting, the new
        // connection is dropped and the session reset.
        if (creating.value) {
            val vm = AppViewModel.instance
            val overlay = vm.overlay
            if (overlay.value != Scene.GarreVoCreate) {
                SocketService.instance.listener = null
                SocketService.instance.disconnect()
                resetState()
                return
            }
            val player = vm.config.value
            // With no local player config, nothing happens and creating stays true.
            if (player != null) {
                creating.value = false
                // The room is built locally from roomName and the local player's id rather than
                // received from the server.
                this@GarreVoViewModel.game.value = PrivateGame(
                    "",
                    roomName.value,
                    player.id,
                    "",
                    4,
                    true,
                    emptyList()
                )
                players.clear()
                creating.value = false
                vm.clearOverlay()
                vm.navigate(Scene.GarreVoWaiting)
            }

        } else if (resuming) {
            // Resume path: a successful reconnect shows the resume overlay.
            AppViewModel.instance.overlay.value = Scene.Resume
        }
    }

    /**
     * Without a loaded player config, roomName keeps its current value.
     */
    fun resetToDefaults() {
        resetState()
        val vm = AppViewModel.instance
        val player = vm.config.value
        if (player != null)
            roomName.value = vm.getApplication<Application>().getString(R.string.DEFAULT_ROOM_NAME, player.username)
    }

    /**
     * Mirrors rejectPlayer with is_allowed set to true, and also drops the player from the local
     * list.
     */
    fun approvePlayer(playerId: String) {
        val game = game.value ?: return
        Game.instance.sendAction(
            EventType.Join,
            hashMapOf("is_allowed" to true, "player_id" to playerId, "game_id" to game.id)
        )
        players.removeAll { it.id == playerId }
    }

    /**
     * This leaves roomName, aiLevel and the fetched games untouched.
     */
    fun resetState() {
        // loading and resumeAvailable are also left as they are.
        this@GarreVoViewModel.joining.value = false
        this@GarreVoViewModel.actionInProgress.value = false
        this@GarreVoViewModel.creating.value = false
        this@GarreVoViewModel.game.value = null
        this@GarreVoViewModel.connecting = false
        this@GarreVoViewModel.roomFull = false
        this@GarreVoViewModel.resuming = false
        this@GarreVoViewModel.gameId = null
        this@GarreVoViewModel.gameStarted = false

        players.clear()

    }

    fun createGame() {
        // An empty room name or an in-flight creation makes this a no-op.
        if (roomName.value.isEmpty()) return
        // Already creating
        if (creating.value) return
        creating.value = true

        // The weak reference decides below whether a connection is still requested after the
        // network call.
        val weakSelf = WeakReference(this@GarreVoViewModel)
        viewModelScope.launch {
            // Ask the server for a new private game before connecting to it
            val (response, error) = NetworkService.instance.match(
                MatchMakingRequest(
                    this@GarreVoViewModel.aiLevel.value,
                    roomName.value,
                    null,
                    true,
                    4,
                    null
                )
            )

            // If the user left the create overlay during the request, creation is abandoned
            // silently.
            val overlay = AppViewModel.instance.overlay
            if (overlay.value != Scene.GarreVoCreate) {
                creating.value = false
                return@launch
            }
            // Error
            if (error != null) {
                handleConnectionError()
                return@launch
            }
            // We try to connect
            var requested = false
            if (response != null) {
                // gameId and connecting are set before connecting, so the socket callbacks see
                // them.
                setGameId(response.gameHost)
                setConnecting(true)
                // Only connect if the view model is still referenced
                weakSelf.get()?.let { viewModel ->
                    SocketService.instance.connect(viewModel, response.gameHost)
                    requested = true
                }
            }

            // A missing response or a cleared reference ends in the generic error path.
            if (!requested) {
                creating.value = false
                handleConnectionError()
            }

        }

    }

    fun handleConnectionError() {
        // A failed resume forgets the cached host game, closes the overlay without a message and
        // loads the game list.
        // Other errors leave the game, reset the state and show a message.
        if (resuming) {
            gameId = null
            LocalSettings.getInstance().lastHostPrivate = null
            resuming = false
            SocketService.instance.listener = null
            SocketService.instance.disconnect()
            AppViewModel.instance.overlay.value = null
            // Reloading the list also sets resumeAvailable to false.
            viewModelScope.launch { getPrivateGames() }
        } else {
            val vm = AppViewModel.instance
            Game.instance.quitGame(Game.instance.deal.ready)
            resetToDefaults()
            vm.displaySnackMessage(vm.getApplication<Application>().getString(R.string.CONNEXION_ERROR_DESC))
        }
    }

    suspend fun getPrivateGames() {
        // The loading flag makes overlapping calls return at once. On error the previous list is
        // kept, but loading and resumeAvailable are still updated.
        if (loading.value) return
        loading.value = true
        val (games, error) = NetworkService.instance.getPrivateGames()
        if (games != null) {
            this@GarreVoViewModel.games.value = games
        }
        loading.value = false
        resumeAvailable.value = false
    }

    /**
     * Returns the master's player entry. `first` throws when no id matches, and that throw is
     * turned into null; an empty list returns null early.
     */
    fun findPlayerInGame(game: PrivateGame): Player? {
        if (game.players.isEmpty()) return null

        return try {
            game.players.first { it.id == game.master }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * True only when the local config player is the current game's master; false when either is
     * missing.
     */
    fun isSelectedPlayerInGame(): Boolean {
        val config = AppViewModel.instance.config.value ?: return false
        val game = game.value ?: return false
        return config.id == game.master
    }
}
