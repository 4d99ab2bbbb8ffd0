/*
 * Runs the lifecycle of a private online room: creating one through the account repository,
 * joining or resuming one over the realtime client, and handing the started game to the game
 * controller. The view model registers itself as the realtime client's connection listener.
 * onResume reacts to a finished connection, onMessage handles the join, find, disconnect, start
 * and resume events, and onDisconnected ends the session. Compose state fields expose the room,
 * its pending players and the progress flags to the UI, while plain fields track the room id and
 * whether the session is hosted, resuming or started. abortSession chooses between a quiet cleanup
 * after a failed resume and quitting with an error message.
 */
package app.garrevo

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.SoundManager
import app.network.AccountRepository
import app.network.ConnectionListener
import app.network.EventType
import app.network.RealtimeClient
import app.preferences.Preferences
import app.viewmodel.AppViewModel
import jallalor.game.GameController
import jallalor.game.GameMode
import com.velteno.jallalor.R
import com.velteno.common.network.model.Game
import com.velteno.common.network.model.MatchMakingRequest
import com.velteno.common.network.model.Player
import com.velteno.common.network.model.buildPlayer
import java.lang.ref.WeakReference
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GarreVoViewModel : ViewModel(), ConnectionListener {
    val game = mutableStateOf<Game?>(null)
    val games = mutableStateOf<List<Game>>(emptyList())
    val players = mutableStateListOf<Player>()
    val loading = mutableStateOf(false)
    val roomName = mutableStateOf("")
    val joinRequested = mutableStateOf(false)
    val creating = mutableStateOf(false)
    /**
     * Guards requestFill so the Fill event goes out only once until reset clears the flag.
     */
    val fillRequested = mutableStateOf(false)
    /**
     * Stays true until the first loadPrivateGames call completes, even when that fetch returned no
     * list.
     */
    val initialLoad = mutableStateOf(true)
     /**
      * Read from Preferences once, at construction; setMaxPlayers changes only this state value,
      * and createGame sends it in the match request.
      */
     val maxPlayers = mutableStateOf(Preferences.instance.maxPlayers)

    /**
     * The realtime room to connect to: the created match's gameHost, or the saved last private
     * host when resuming. It is saved to LocalSettings when a start event arrives.
     */
    var roomId: String? = null
    private var resuming = false
    /**
     * Set by both createGame and requestJoin, and cleared only by reset.
     */
    var hosted = false
    /**
     * Set when a find event leaves exactly four players in the list; cleared only by reset.
     */
    private var full = false
    private var started = false

    /**
     * False while either the signed-in player or the game is missing; the master can change when a
     * disconnect event names a new one.
     */
    val isHost: Boolean
        get() {
            val player = AppViewModel.instance.player.value
            val g = game.value
            return if (player == null || g == null) false else player.id == g.master
        }

    val isGameStarted get() = started
    val isResuming get() = resuming

    /**
     * Leaves roomName, maxPlayers, games and loading untouched, and does not close the realtime
     * connection.
     */
    fun reset() {
        fillRequested.value = false
        joinRequested.value = false
        creating.value = false
        game.value = null
        hosted = false
        full = false
        resuming = false
        roomId = null
        started = false
        players.clear()
    }

    /**
     * When no player is signed in, the previous room name is kept after the reset.
     */
    fun resetRoomName() {
        reset()
        val app = AppViewModel.instance
        val player = app.player.value
        if (player != null) {
            roomName.value = app.application.getString(R.string.DEFAULT_ROOM_NAME, player.username)
        }
    }

    /**
     * The loading flag stops overlapping calls. The error part of the result is ignored, and a
     * null list keeps the previous games.
     */
    suspend fun loadPrivateGames() {
        if (loading.value) return
        loading.value = true
        val (list, _) = AccountRepository.instance.fetchPrivateGames()
        if (list != null) games.value = list
        loading.value = false
        initialLoad.value = false
    }

    /**
     * With no roomId, only the flags are set and no connection is made; the host's answer arrives
     * as a join event in onMessage.
     */
    fun requestJoin() {
        if (joinRequested.value) return
        joinRequested.value = true
        hosted = true
        roomId?.let { RealtimeClient.instance.connect(this, it) }
    }

    /**
     * Sends over the current realtime connection with the lowercased game name and four slots;
     * repeat calls do nothing until reset.
     */
    fun requestFill() {
        if (fillRequested.value) return
        fillRequested.value = true
        RealtimeClient.instance.send(
            EventType.Fill,
            mapOf(
                "game" to "JALLALOR".lowercase(Locale.ROOT),
                "slots" to 4
            )
        )
    }

    /**
     * Sends an allowed Join action for the player, then drops them from the pending list; without
     * a game nothing is sent and the list is unchanged.
     */
    fun approvePlayer(playerId: String) {
        val g = game.value ?: return
        GameController.instance.sendAction(
            EventType.Join,
            mapOf(
                "is_allowed" to true,
                "player_id" to playerId,
                "game_id" to g.id
            )
        )
        players.removeAll { it.id == playerId }
    }

    /**
     * Same as approvePlayer, but with is_allowed set to false.
     */
    fun rejectPlayer(playerId: String) {
        val g = game.value ?: return
        GameController.instance.sendAction(
            EventType.Join,
            mapOf(
                "is_allowed" to false,
                "player_id" to playerId,
                "game_id" to g.id
            )
        )
        players.removeAll { it.id == playerId }
    }

    /**
     * first throws when no player's id equals master; the catch turns that case into null, as with
     * an empty list.
     */
    fun findMasterPlayer(game: Game): Player? {
        if (game.players.isEmpty()) return null
        return try {
            game.players.first { it.id == game.master }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Ignored when the room name is empty or a creation is already under way.
     */
    fun createGame() {
        if (roomName.value.isEmpty() || creating.value) return
        creating.value = true
        // The coroutine connects through this weak reference; if it has been cleared, creation is
        // abandoned through abortSession.
        val viewModel = WeakReference(this)
        viewModelScope.launch {
            val createReq = MatchMakingRequest(maxPlayers.value, roomName.value, null, true)
            val (match, error) = AccountRepository.instance.createMatch(createReq)
            // The user left the create overlay while the request ran, so only the creating flag is
            // cleared and no connection is made.
            if (AppViewModel.instance.overlayState.value != AppViewModel.Scene.GarreVoCreate) {
                creating.value = false
                return@launch
            }
            if (error != null) {
                abortSession()
                return@launch
            }
            // On success, creating stays true, so onResume can recognise the create flow once the
            // connection is up.
            if (match != null) {
                roomId = match.gameHost
                hosted = true
                val vm = viewModel.get()
                if (vm != null) {
                    RealtimeClient.instance.connect(vm, match.gameHost)
                    return@launch
                }
            }
            // Reached when there is neither an error nor a match, or the view model reference is
            // gone.
            creating.value = false
            abortSession()
        }
    }

    /**
     * A saved host is required: with none stored, the non-null assertion on roomId throws.
     */
    fun resume() {
        val lastPrivate = LocalSettings.instance.getLastHostPrivate()
        resuming = true
        roomId = lastPrivate
        RealtimeClient.instance.connect(this, roomId!!)
        viewModelScope.launch {
            // A 20 second watchdog; started is set only by a start or resume event.
            delay(20000L)
            // Give up when the resumed game has not started in time
            if (isResuming && !isGameStarted) {
                abortSession()
            }
        }
    }

    fun disconnect() {
        // Detaches this view model as listener before closing the connection.
        RealtimeClient.instance.setListener(null)
        RealtimeClient.instance.disconnect()
    }

    fun setMaxPlayers(value: Int) {
        maxPlayers.value = value
    }

    /**
     * A failed resume forgets the saved room, closes the overlay and loads the game list, with no
     * error snack; any other failure quits the game and shows the connection error.
     */
    fun abortSession() {
        if (resuming) {
            roomId = null
            LocalSettings.instance.setLastHostPrivate(null)
            resuming = false
            RealtimeClient.instance.setListener(null)
            RealtimeClient.instance.disconnect()
            AppViewModel.instance.overlayState.value = null
            // loadPrivateGames suspends, so the list reload runs in the view model scope.
            viewModelScope.launch { loadPrivateGames() }
            return
        }
        // Non-resume failures quit the game, then resetRoomName clears all session state,
        // including creating.
        GameController.instance.quitGame(GameController.instance.deal.isOnline)
        resetRoomName()
        val app = AppViewModel.instance
        app.displaySnackMessage(app.application.getString(R.string.CONNEXION_ERROR_DESC))
    }

    /**
     * For a pending create with the overlay still open, builds a local Game from the room name and
     * the signed-in player's id and moves to the waiting scene. If the overlay was closed, the
     * connection is dropped and state reset instead. A resume shows the Resume overlay.
     */
    override fun onResume() {
        if (creating.value) {
            val app = AppViewModel.instance
            if (app.overlayState.value != AppViewModel.Scene.GarreVoCreate) {
                RealtimeClient.instance.setListener(null)
                RealtimeClient.instance.disconnect()
                reset()
                return
            }
            // With no signed-in player, returns and leaves creating set.
            val player = app.player.value ?: return
            creating.value = false
            game.value = Game("", roomName.value, player.id, "", 4, true, listOf())
            players.clear()
            creating.value = false
            app.clearOverlay()
            app.navigateTo(AppViewModel.Scene.GarreVoWaiting)
        } else if (resuming) {
            AppViewModel.instance.overlayState.value = AppViewModel.Scene.Resume
        }
    }

    override fun onDisconnected(connected: Boolean) {
        // A failed resume connection forgets the saved host and quits without the error snack;
        // resetRoomName also clears resuming.
        if (roomId != null && resuming && !connected) {
            LocalSettings.instance.setLastHostPrivate(null)
            GameController.instance.quitGame(GameController.instance.deal.isOnline)
            resetRoomName()
            return
        }
        GameController.instance.quitGame(GameController.instance.deal.isOnline)
        resetRoomName()
        val app = AppViewModel.instance
        app.displaySnackMessage(app.application.getString(R.string.CONNEXION_ERROR_DESC))
    }

    override fun onMessage(message: HashMap<String, Any>) {
        val appViewModel = AppViewModel.instance
        // Dispatches on the event string; any other event, or a missing one, is ignored.
        when (message["event"] as? String) {
            "join" -> if (joinRequested.value) {
                val allowed = message["is_allowed"] as? Boolean ?: false
                if (allowed) {
                    joinRequested.value = false
                    appViewModel.clearOverlay()
                    appViewModel.navigateTo(AppViewModel.Scene.GarreVoWaiting)
                } else {
                    reset()
                    appViewModel.clearOverlay()
                }
            }

            "find" -> {
                @Suppress("UNCHECKED_CAST")
                val raw = message["players"] as? ArrayList<HashMap<String, Any>>
                if (raw != null) {
                    val list = raw.map { json -> buildPlayer(json) }
                    players.clear()
                    players.addAll(list)
                }
                // Four players fill a Jallalor table.
                if (players.size == 4) full = true
            }

            "disconnect" -> {
                val leaver = message["player"] as? String
                val master = message["master"] as? String
                // The master is updated before the leaver check, so a message without a player
                // still moves the master role.
                if (!master.isNullOrEmpty()) game.value?.master = master
                if (leaver.isNullOrEmpty()) return
                players.removeAll { it.id == leaver }
            }

            "start" -> {
                @Suppress("UNCHECKED_CAST")
                val rawPlayers = message["players"] as? ArrayList<HashMap<String, Any>>
                // Without a players list, the start event is ignored entirely.
                if (rawPlayers != null) {
                    val list = rawPlayers.mapTo(ArrayList<Player>()) { json -> buildPlayer(json) }
                    players.clear()
                    players.addAll(list)
                    // The seed may be parsed as Int or Long; for example, an Int 42 becomes 42L,
                    // and any other type gives null.
                    val seed = message["seed"] as? Long ?: (message["seed"] as? Int)?.toLong()
                    val master = message["master"] as? String
                    val gameId = message["id"] as? String
                    // A start without seed, master or game id aborts the session.
                    if (seed == null || master == null || gameId == null) {
                        abortSession()
                        return
                    }
                    SoundManager.instance.playBegin()
                    // Remember the room and its start time so the game can be resumed
                    LocalSettings.instance.setLastHostPrivate(roomId)
                    // Start time in whole seconds, e.g. 1700000123456 ms is stored as 1700000123.
                    LocalSettings.instance.setLastHostStartTime(System.currentTimeMillis() / 1000L)
                    started = true
                    GameController.instance.setState(GameMode.Multiplayer)
                    GameController.instance.startOnlineGame(
                        seed, list, master, gameId, true, null
                    )
                    appViewModel.navigateTo(AppViewModel.Scene.Game)
                }
            }

            "resume" -> {
                @Suppress("UNCHECKED_CAST")
                val rawPlayers = message["players"] as? ArrayList<Map<String, Any>>
                if (rawPlayers != null) {
                    val list = rawPlayers.map { json -> buildPlayer(json) }
                    players.clear()
                    players.addAll(list)
                    // A resumed Jallalor game needs exactly four seats; any other count is logged
                    // and the session aborted.
                    if (list.size != 4) {
                        AnalyticsLogger.instance.logAndFlush("BUG: start without 4 players ")
                        abortSession()
                        return
                    }
                }
                val seed = message["seed"] as? Long ?: (message["seed"] as? Int)?.toLong()
                val master = message["master"] as? String
                val gameId = message["id"] as? String
                if (seed == null || master == null || gameId == null) {
                    abortSession()
                    return
                }
                // The history is passed through unchanged, or as an empty list when missing or not
                // a list.
                val rawHistory = message["history"] as? ArrayList<*>
                started = true
                SoundManager.instance.playBegin()
                GameController.instance.setState(GameMode.Multiplayer)
                GameController.instance.resumeOnlineGame(
                    seed, ArrayList(players.toList()), master, gameId, true,
                    lastMove = null, history = rawHistory ?: ArrayList()
                )
                appViewModel.navigateTo(AppViewModel.Scene.Game)
            }
        }
    }
}
