/*
 * Runs the matchmaking wait screen. It requests a match from the account service, connects the
 * realtime client to the returned host, and turns server events into a player list, a countdown
 * status text and finally a game start or resume. A flow begins with startMatchmaking or resume.
 * onServerMessage handles the "find", "start" and "resume" events, while onDisconnected and
 * onMatchmakingFailed unwind the flow. The resuming and started flags decide which failure path
 * runs, and the countdown ticks on a Timer thread but posts each tick to the main looper.
 */
package waiting

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R
import com.velteno.common.network.model.MatchMakingRequest
import com.velteno.common.network.model.Player
import com.velteno.common.network.model.buildPlayer
import jallalor.game.GameController
import jallalor.game.GameMode
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.network.AccountRepository
import app.network.ConnectionListener
import app.network.RealtimeClient
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.SoundManager

class WaitingViewModel : ViewModel(), ConnectionListener {

    /**
     * Begins with the matchmaking-connecting text, then shows the countdown from
     * decrementCountdown or the connecting text once the table is full.
     */
    val statusText = mutableStateOf(
        AppViewModel.instance.getApplication().getString(R.string.CONNECTING_MATCH_MAKING)
    )
    /**
     * Every player seen so far. A "find" event rebuilds it from scratch, while "start" and
     * "resume" only add players whose ids are new.
     */
    val players: SnapshotStateList<Player> = mutableStateListOf()
    /**
     * Seat list rebuilt on every merge in the order the server sends; a copy of it is what
     * GameController receives.
     */
    private val gamePlayers: SnapshotStateList<Player> = mutableStateListOf()

    /**
     * Set only by resume(); cleared when a resume fails or the server refuses a retry, which sends
     * later failures down the fresh-matchmaking path.
     */
    var resuming = false
        private set
    var gameHost: String? = null
    var currentGameId: String? = null

    /**
     * Non-null while a countdown task is scheduled; null lets the next "find" start a new one.
     */
    private var waitTimer: TimerTask? = null
    private val timerSeconds = mutableStateOf(0)
    var started = false
        private set

    /**
     * Reconnects to the host saved when the last match started; host!! throws if none was saved.
     * If no start or resume event arrives within 20 seconds and the flow is still resuming, it
     * counts as a failure.
     */
    fun resume() {
        val host = LocalSettings.instance.getLastHost()
        resuming = true
        gameHost = host
        RealtimeClient.instance.connect(this, host!!)
        viewModelScope.launch {
            delay(20000)
            if (resuming && !started) {
                onMatchmakingFailed()
            }
        }
    }

    /**
     * Adds the own player, takes over GameController's pending game id, asks the account service
     * for a match and connects to the host it returns.
     */
    fun startMatchmaking() {
        val currentPlayer = AppViewModel.instance.getPlayerState().getValue()
        if (currentPlayer != null) {
            players.add(currentPlayer)
            gamePlayers.add(currentPlayer)
        }

        currentGameId = GameController.instance.getGameId()
        // The id now lives only in currentGameId, which is passed to startMatch or resumeMatch.
        GameController.instance.setGameId(null)
        waitTimer?.cancel()
        waitTimer = null
        // The coroutine holds this listener weakly; if it has been cleared by the time the
        // response arrives, the request counts as failed.
        val listener = WeakReference(this)
        viewModelScope.launch {
            val token = GameController.instance.getDeal()
                .requestToken(currentGameId != null)
            val message = MatchMakingRequest(null, null, currentGameId, false, 4, token)
            val response = AccountRepository.instance.requestMatch(message)
            val matchEntry = response.first
            val playError = response.second

            // If the user left the Waiting scene during the request, the response is dropped with
            // no connect and no error message.
            if (AppViewModel.instance.getCurrentScene().getValue() !== AppViewModel.Scene.Waiting)
                return@launch

            // An error wins over an entry, and getting neither also fails.
            if (playError != null) {
                onMatchmakingFailed()
            } else if (matchEntry != null) {
                gameHost = matchEntry.gameHost
                val keeper = listener.get()
                if (keeper != null) {
                    RealtimeClient.instance.connect(keeper, matchEntry.gameHost)
                } else {
                    onMatchmakingFailed()
                }
            } else {
                onMatchmakingFailed()
            }
        }
    }

    /**
     * Stops the countdown and empties both lists; flags, gameHost and the connection stay as they
     * are.
     */
    fun reset() {
        players.clear()
        gamePlayers.clear()
        waitTimer?.cancel()
        waitTimer = null
    }

    fun leaveMatch() {
        RealtimeClient.instance.setListener(null)
        RealtimeClient.instance.disconnect()
    }

    override fun onServerMessage(message: HashMap<String, Any>) {
        // Messages without a string "event" are ignored, as are unknown event names.
        val event = message["event"] as? String ?: return
        when (event) {
            "start" -> {
                val list = message["players"] as? ArrayList<Map<String, Any>>
                // Without a "players" list the size check is skipped and the current gamePlayers
                // are used.
                if (list != null) {
                    mergePlayers(list, false)
                    // The merged list must hold exactly four players, for example a fifth unknown
                    // id makes the start fail.
                    if (players.size != 4) {
                        AnalyticsLogger.getLazyInstance()
                            .logDebug("BUG: start without 4 players ")
                        onMatchmakingFailed()
                        return
                    }
                }
                // the seed may arrive as a Long or an Int
                val seed = message["seed"] as? Long
                    ?: (message["seed"] as? Int)?.toLong()
                val master = message["master"] as? String
                val gameId = message["id"] as? String
                if (seed == null || master == null || gameId == null) {
                    AnalyticsLogger.getLazyInstance().logDebug("BUG: start incomplete")
                    onMatchmakingFailed()
                    return
                }
                // Set before the timer is cancelled so that a tick already posted to the main
                // looper returns early in decrementCountdown.
                started = true
                waitTimer?.cancel()
                waitTimer = null
                SoundManager.getInstanceLazy().playBegin()
                // The host and the start time in seconds are saved so resume() can reconnect after
                // the app restarts.
                LocalSettings.instance.setLastHost(gameHost)
                LocalSettings.instance.setLastHostStartTime(System.currentTimeMillis() / 1000)
                GameController.instance.setState(GameMode.Multiplayer)
                // gamePlayers is copied into a new ArrayList, so later clears of the snapshot list
                // do not reach the game.
                GameController.instance.startMatch(
                    seed, ArrayList(gamePlayers.toList()), master, gameId,
                    false, currentGameId
                )
                AppViewModel.instance.navigateTo(AppViewModel.Scene.Game)
            }

            "find" -> {
                val playerList = message["players"] as? ArrayList<Map<String, Any>>
                // The timer must arrive as an Int; any other type makes the whole event a no-op.
                val matchTimer = message["timer"] as? Int
                if (playerList != null && matchTimer != null) {
                    mergePlayers(playerList, true)
                    // The countdown starts only once per wait, so later "find" events update the
                    // players but not the seconds.
                    if (waitTimer == null) {
                        timerSeconds.value = matchTimer
                        val timer = Timer("WAIT_ESTIMATION", false)
                        val task = object : TimerTask() {
                            override fun run() {
                                // Ticks run on the Timer thread, so the state change is posted to
                                // the main looper.
                                Handler(Looper.getMainLooper()).post { decrementCountdown() }
                            }

                            // Cancelling the task also stops its Timer thread, so clearing
                            // waitTimer leaves no thread running.
                            override fun cancel(): Boolean {
                                val result = super.cancel()
                                timer.cancel()
                                return result
                            }
                        }
                        // The first tick fires at once, so a timer of 30 shows 29 straight away.
                        timer.schedule(task, 0, 1000)
                        waitTimer = task
                    }
                    // Once the list holds four players, the countdown stops and the status stays
                    // on connecting.
                    if (playerList.size == 4) {
                        waitTimer?.cancel()
                        waitTimer = null
                        statusText.value =
                            AppViewModel.instance.getApplication().getString(R.string.CONNECTING)
                    }
                }
            }

            "resume" -> {
                // Uses the same checks as "start" but logs nothing and does not save the host; a
                // missing history becomes empty.
                val list = message["players"] as? ArrayList<Map<String, Any>>
                if (list != null) {
                    mergePlayers(list, false)
                    if (players.size != 4) {
                        onMatchmakingFailed()
                        return
                    }
                }
                // the seed may arrive as a Long or an Int
                val seed = message["seed"] as? Long
                    ?: (message["seed"] as? Int)?.toLong()
                val master = message["master"] as? String
                val gameId = message["id"] as? String
                if (seed == null || master == null || gameId == null) {
                    onMatchmakingFailed()
                    return
                }
                val history = message["history"] as? ArrayList<Map<String, Any>>
                started = true
                waitTimer?.cancel()
                waitTimer = null
                SoundManager.getInstanceLazy().playBegin()
                GameController.instance.setState(GameMode.Multiplayer)
                GameController.instance.resumeMatch(
                    seed, ArrayList(gamePlayers.toList()), master, gameId,
                    false, currentGameId, history ?: ArrayList()
                )
                AppViewModel.instance.navigateTo(AppViewModel.Scene.Game)
            }

            else -> {}
        }
    }

    /**
     * A resume the server will not retry falls back to fresh matchmaking, with resuming already
     * false so any later failure shows the error. Every other case quits the game, resets and
     * shows the connection error.
     */
    override fun onDisconnected(canRetry: Boolean) {
        if (gameHost != null) {
            if (resuming && !canRetry) {
                gameHost = null
                LocalSettings.instance.setLastHost(null)
                resuming = false
                startMatchmaking()
            } else {
                GameController.instance.quitGame(GameController.instance.getDeal().isOnlineMatch())
                reset()
                val text = AppViewModel.instance.getApplication()
                    .getString(R.string.CONNEXION_ERROR_DESC)
                AppViewModel.instance.displaySnackMessage(text)
            }
        } else {
            GameController.instance.quitGame(GameController.instance.getDeal().isOnlineMatch())
            reset()
            val text = AppViewModel.instance.getApplication()
                .getString(R.string.CONNEXION_ERROR_DESC)
            AppViewModel.instance.displaySnackMessage(text)
        }
    }

    /**
     * Rebuilds gamePlayers in server order, reusing known Player objects matched by "id" and
     * refreshing their "ia" flag. For example, players [A] and list [A, B] give gamePlayers [A, B]
     * and players [A, B]. If the own player is unknown, it returns right after clearing and leaves
     * gamePlayers empty.
     */
    private fun mergePlayers(list: ArrayList<Map<String, Any>>, replaceAll: Boolean) {
        gamePlayers.clear()
        if (replaceAll) {
            players.clear()
        }
        val selfPlayer = AppViewModel.instance.getPlayerState().getValue() ?: return
        for (entry in list) {
            var found = false
            // search existing player
            for (i in 0 until players.size) {
                val player: Player = players[i]
                if ((entry["id"] as? String) == player.id) {
                    player.ai = entry["ia"] as? Boolean ?: player.ai
                    gamePlayers.add(player)
                    found = true
                }
            }
            if (found) continue

            // not found, create
            val player = buildPlayer(entry)
            // A new entry with the own id only copies its score into selfPlayer; the built object
            // is what gets added.
            if (player.id == selfPlayer.id) {
                // update own score
                selfPlayer.score = player.score
            }
            players.add(player)
            gamePlayers.add(player)
        }
    }

    /**
     * Runs on the main thread. From 3 it moves to 2 and shows the wait text with 2; at 0 or below
     * it shows the connecting text and keeps counting down.
     */
    private fun decrementCountdown() {
        if (started) return
        timerSeconds.value = timerSeconds.value - 1
        if (timerSeconds.value <= 0) {
            statusText.value =
                AppViewModel.instance.getApplication().getString(R.string.CONNECTING)
        } else {
            statusText.value =
                AppViewModel.instance.getApplication()
                    .getString(R.string.WAIT_START, timerSeconds.value)
        }
    }

    /**
     * If the scene changed while connecting, the connection is dropped; otherwise a resume shows
     * the Resume overlay.
     */
    override fun onResumed() {
        if (AppViewModel.instance.getCurrentScene()
                .getValue() !== AppViewModel.Scene.Waiting
        ) {
            RealtimeClient.instance.setListener(null)
            RealtimeClient.instance.disconnect()
            return
        }

        if (resuming) {
            AppViewModel.instance.getOverlayState().setValue(AppViewModel.Scene.Resume)
        }
    }

    /**
     * A failed resume forgets the saved host, disconnects and clears the overlay without a
     * message. A failed fresh search quits the game, resets and shows the connection error.
     */
    fun onMatchmakingFailed() {
        if (resuming) {
            gameHost = null
            LocalSettings.instance.setLastHost(null)
            resuming = false
            RealtimeClient.instance.setListener(null)
            RealtimeClient.instance.disconnect()
            AppViewModel.instance.getOverlayState().setValue(null)
        } else {
            GameController.instance.quitGame(GameController.instance.getDeal().isOnlineMatch())
            reset()
            val text = AppViewModel.instance.getApplication()
                .getString(R.string.CONNEXION_ERROR_DESC)
            AppViewModel.instance.displaySnackMessage(text)
        }
    }
}
