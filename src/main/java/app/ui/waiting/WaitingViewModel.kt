/*
 * Runs the matchmaking wait screen: it asks the server for a match, connects a socket to the
 * returned host, and turns socket events into a player list, a countdown and finally a game start.
 * start() begins a fresh search and resume() reconnects to the last stored host. Both end in
 * onMessage, where "find" refreshes players and starts a one-second countdown, and "start" or
 * "resume" hands the players, a seed, a master and an id to Game before moving to the game scene.
 * Failures go through onStartFailed or onDisconnected, which either abandon a resume or restore
 * the room id and clear the lists.
 */
package app.ui.waiting

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import android.app.Application
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.LogLevel
import com.velteno.common.network.model.Player
import com.velteno.common.network.model.buildPlayer
import com.velteno.common.network.model.MatchMakingRequest
import app.multiplayer.Game
import app.multiplayer.GameState
import app.ads.SoundManager
import app.nav.AppViewModel
import app.session.SocketService
import app.session.MatchEventListener
import app.session.NetworkService
import com.velteno.jallalor.R
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements MatchEventListener so that SocketService can call onConnected, onMessage and
 * onDisconnected on the instance passed to connect in start() and resume().
 */
class WaitingViewModel : ViewModel(), MatchEventListener {

    /**
     * Every player seen since the last clear, including the local config added in start();
     * updatePlayers reuses these objects when an id appears again, refreshing their ai flag in
     * place.
     */
    val players = mutableStateListOf<Player>()
    /**
     * Only the players named in the latest message, in message order; it is rebuilt on each
     * updatePlayers call, and "start" and "resume" require it to hold exactly four.
     */
    private val playerList = mutableStateListOf<Player>()
    /**
     * Set from the "find" timer when the countdown begins, then lowered by one each second on the
     * main thread.
     */
    private val countdownSeconds = mutableStateOf(0)
    val statusText = mutableStateOf(AppViewModel.instance.getApplication<Application>().getString(R.string.CONNECTING_MATCH_MAKING))
    /**
     * Set once a start or resume event is accepted; it stops countdown ticks from rewriting the
     * status and stops the resume timeout from failing.
     */
    var isStarted = false; private set
    /**
     * True from resume() until the disconnect fallback or onStartFailed clears it; it decides
     * which failure path runs.
     */
    var isResuming = false; private set
    /**
     * Taken from Game.gameId in start() and written back on failure, so a retry reuses the same
     * room; a non-null value makes the match Tournament.
     */
    var roomId: String? = null; private set

    /**
     * The overridden cancel also cancels the task's Timer, so cancelling this field ends the timer
     * thread too.
     */
    private var countdownTask: TimerTask? = null
    /**
     * Host of the current match; "start" saves it as lastHost so that resume() can reconnect to it
     * later.
     */
    private var matchToken: String? = null

    /**
     * Each tick is posted to the main looper through this runnable, so decrementCountdown runs on
     * the main thread instead of the Timer thread.
     */
    private class TickRunnable(private val viewModel: WaitingViewModel) : Runnable {
        override fun run() = viewModel.decrementCountdown()
    }

    /**
     * Example: starting from 3, ticks show WAIT_START with 2, then 1, then CONNECTING at 0; the
     * value keeps dropping below zero until the task is cancelled.
     */
    private fun decrementCountdown() {
        if (isStarted) return
        countdownSeconds.value--
        statusText.value = if (countdownSeconds.value <= 0)
            AppViewModel.instance.getApplication<Application>().getString(R.string.CONNECTING)
        else
            AppViewModel.instance.getApplication<Application>().getString(R.string.WAIT_START, countdownSeconds.value)
    }

    /**
     * For each incoming map, a player already in players with the same id is kept and its ai flag
     * refreshed from "ia"; otherwise a new player is built. With clear set, every entry is
     * rebuilt. If config is null, both lists are left empty.
     */
    private fun updatePlayers(newPlayers: List<Map<String, Any>>, clear: Boolean) {
        playerList.clear()
        if (clear) players.clear()
        val config = AppViewModel.instance.config.value ?: return
        for (match in newPlayers) {
            var found = false
            for (player in players) {
                if (match["id"] as? String == player.id) {
                    player.ai = (match["ia"] as? Boolean) ?: player.ai
                    playerList.add(player)
                    found = true
                }
            }
            if (!found) {
                val player = buildPlayer(match)
                // A newly seen entry with the local player's id updates the local score.
                if (player.id == config.id) config.score = player.score
                players.add(player)
                playerList.add(player)
            }
        }
    }

    /**
     * Only the waiting scene keeps the connection, and a resume also shows the Resume overlay; in
     * any other scene the listener is cleared and then the socket disconnected.
     */
    override fun onConnected() {
        when (AppViewModel.instance.scene.value) {
            AppViewModel.Scene.Waiting -> {
                if (isResuming) AppViewModel.instance.overlay.value = AppViewModel.Scene.Resume
            }
            else -> {
                SocketService.instance.listener = null
                SocketService.instance.disconnect()
            }
        }
    }

    /**
     * Clears both lists and stops the countdown; status text and flags stay as they are.
     */
    fun resetPlayers() {
        players.clear()
        playerList.clear()
        countdownTask?.cancel()
        countdownTask = null
    }

    /**
     * Moves Game.gameId into roomId and clears it on Game, so the id is taken only once. The
     * response is ignored unless the scene is still Waiting. An error, a null result or an
     * unreachable view model all lead to onStartFailed.
     */
    fun start() {
        AppViewModel.instance.config.value?.let { config ->
            players.add(config)
            playerList.add(config)
        }
        roomId = Game.instance.gameId
        Game.instance.gameId = null
        countdownTask?.cancel()
        countdownTask = null
        val weakThis = WeakReference(this)
        viewModelScope.launch {
            val result = NetworkService.instance.match(
                MatchMakingRequest(null, null, roomId, false, 4, null)
            )
            val res = result.first
            val error = result.second
            if (AppViewModel.instance.scene.value == AppViewModel.Scene.Waiting) {
                if (error != null) {
                    onStartFailed()
                } else if (res != null) {
                    // The host is kept as the match token before connecting, so that a later
                    // "start" can store it for resume.
                    setMatchToken(res.gameHost)
                    weakThis.get()?.let {
                        SocketService.instance.connect(it, res.gameHost)
                    } ?: onStartFailed()
                } else {
                    onStartFailed()
                }
            }
        }
    }

    /**
     * Requires a stored lastHost, since the !! throws on null; the match must start within 20
     * seconds or the resume fails.
     */
    fun resume() {
        val host = LocalSettings.getInstance().lastHost
        isResuming = true
        matchToken = host
        SocketService.instance.connect(this, host!!)
        viewModelScope.launch {
            // Give up if the resumed match has not started in time
            delay(20_000L)
            // The fallback to start() and onStartFailed both clear isResuming, so this check does
            // nothing once either has run.
            if (isResuming && !isStarted) onStartFailed()
        }
    }

    fun setMatchToken(token: String?) { matchToken = token }

    override fun onMessage(message: HashMap<String, Any>) {
        // Messages without a string "event" are dropped, and unknown events fall through.
        when (message["event"] as? String ?: return) {
            "find" -> {
                @Suppress("UNCHECKED_CAST")
                val newPlayers = message["players"] as? ArrayList<Map<String, Any>> ?: return
                // If "players" or an Int "timer" is missing, the whole message is ignored.
                val remaining = message["timer"] as? Int ?: return
                updatePlayers(newPlayers, true)
                // Only the first "find" starts the countdown; later ones update the players but
                // keep the running seconds.
                if (countdownTask == null) {
                    countdownSeconds.value = remaining
                    val timer = Timer("WAIT_ESTIMATION", false)
                    val task = object : TimerTask() {
                        override fun cancel(): Boolean {
                            timer.cancel()
                            return super.cancel()
                        }
                        override fun run() { Handler(Looper.getMainLooper()).post(TickRunnable(this@WaitingViewModel)) }
                    }
                    // The first tick fires at once, so a timer of 10 shows 9 right away.
                    timer.schedule(task, 0L, 1_000L)
                    countdownTask = task
                }
                // A full table of four stops the countdown and shows CONNECTING while waiting for
                // "start".
                if (newPlayers.size == 4) {
                    countdownTask?.cancel()
                    countdownTask = null
                    statusText.value = AppViewModel.instance.getApplication<Application>().getString(R.string.CONNECTING)
                }
            }
            "resume" -> {
                @Suppress("UNCHECKED_CAST")
                val newPlayers = message["players"] as? ArrayList<Map<String, Any>>
                // Players are optional here; when sent, the merged list must hold exactly four or
                // the resume fails.
                if (newPlayers != null) {
                    updatePlayers(newPlayers, false)
                    if (playerList.size != 4) {
                        AnalyticsLogger.getInstance().log("BUG: start without 4 players ", LogLevel.Normal)
                        onStartFailed()
                        return
                    }
                }
                // The seed may arrive as Long or Int; an Int is widened, so 42 becomes 42L.
                val seed = (message["seed"] as? Long) ?: (message["seed"] as? Int)?.toLong()
                val master = message["master"] as? String
                val id = message["id"] as? String
                if (seed == null || master == null || id == null) { onStartFailed(); return }
                @Suppress("UNCHECKED_CAST")
                val history = message["history"] as? ArrayList<HashMap<String, Any>>
                isStarted = true
                countdownTask?.cancel()
                countdownTask = null
                SoundManager.instance.playBegin()
                // A new list, so clearing playerList later does not change the one passed to Game.
                val players = ArrayList(playerList)
                Game.instance.resumeMulti(seed, players, master, id, friendly = false, label = roomId, events = history ?: ArrayList())
                // After the call, which sets Multiplayer: a tournament's match (roomId) is played as Tournament.
                Game.instance.state = if (roomId != null) GameState.Tournament else GameState.Multiplayer
                AppViewModel.instance.navigate(AppViewModel.Scene.Game)
            }
            "start" -> {
                @Suppress("UNCHECKED_CAST")
                val newPlayers = message["players"] as? ArrayList<Map<String, Any>>
                if (newPlayers != null) {
                    updatePlayers(newPlayers, false)
                    // Same four-player rule as resume, without the analytics entry.
                    if (playerList.size != 4) { onStartFailed(); return }
                }
                val seed = (message["seed"] as? Long) ?: (message["seed"] as? Int)?.toLong()
                val master = message["master"] as? String
                val id = message["id"] as? String
                if (seed == null || master == null || id == null) { onStartFailed(); return }
                isStarted = true
                countdownTask?.cancel()
                countdownTask = null
                SoundManager.instance.playBegin()
                // Saving the host and the start time in seconds lets resume() reconnect to this
                // match later.
                LocalSettings.getInstance().lastHost = matchToken
                LocalSettings.getInstance().lastHostStartTime = System.currentTimeMillis() / 1_000L
                val players = ArrayList(playerList)
                Game.instance.startMulti(seed, players, master, id, friendly = false, label = roomId)
                Game.instance.state = if (roomId != null) GameState.Tournament else GameState.Multiplayer
                AppViewModel.instance.navigate(AppViewModel.Scene.Game)
            }
        }
    }

    /**
     * Only an unintended drop during a resume with a token falls back to a new search; every other
     * disconnect restores roomId to Game, clears the lists and shows the error message.
     */
    override fun onDisconnected(intentional: Boolean) {
        if (matchToken != null && isResuming && !intentional) {
            // Resuming failed: fall back to a fresh matchmaking
            matchToken = null
            LocalSettings.getInstance().lastHost = null
            isResuming = false
            start()
        } else {
            Game.instance.gameId = roomId
            resetPlayers()
            AppViewModel.instance.displaySnackMessage(AppViewModel.instance.getApplication<Application>().getString(R.string.CONNEXION_ERROR_DESC))
        }
    }

    /**
     * A failed resume drops the stored host, clears the listener, disconnects and hides the
     * overlay; any other failure recovers in the same way as a plain disconnect.
     */
    fun onStartFailed() {
        if (isResuming) {
            matchToken = null
            LocalSettings.getInstance().lastHost = null
            isResuming = false
            SocketService.instance.listener = null
            SocketService.instance.disconnect()
            AppViewModel.instance.overlay.value = null
        } else {
            // Writing roomId back lets the next start() read it from Game.gameId again.
            Game.instance.gameId = roomId
            resetPlayers()
            AppViewModel.instance.displaySnackMessage(AppViewModel.instance.getApplication<Application>().getString(R.string.CONNEXION_ERROR_DESC))
        }
    }

    /**
     * Clears the listener before disconnecting, the same order used in onConnected and
     * onStartFailed.
     */
    fun cancelMatch() {
        SocketService.instance.listener = null
        SocketService.instance.disconnect()
    }
}
