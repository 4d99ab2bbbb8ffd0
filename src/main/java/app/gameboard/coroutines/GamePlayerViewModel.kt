/*
 * Holds one player's seat UI state as Compose states: the countdown bar, announcement text, bid
 * suit and reaction text. setProgressRunning starts a java.util.Timer that runs ProgressTimerTask
 * every 50 ms, lowering progress until it reaches zero; stopping cancels the task and hides the
 * bar. Announcements and reactions are cleared by viewModelScope coroutines after a delay. showBid
 * turns a call index into a Trump value and a localized announcement.
 */
package app.gameboard.coroutines

import android.app.Application
import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.multiplayer.Game
import app.multiplayer.GameConfig
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Timer
import java.util.TimerTask

class GamePlayerViewModel : ViewModel() {
    /**
     * Fraction of the countdown left, from 1.0 (full) down to 0.0, lowered by ProgressTimerTask.
     */
    var progress = mutableStateOf(1.0)
        private set
    var progressVisible = mutableStateOf(false)
        private set
    var announcement: MutableState<String?> = mutableStateOf(null)
        private set
    var bid: MutableState<app.jallalor.ai.TrumpSuit?> = mutableStateOf(null)
        private set
    var reaction = mutableStateOf<String?>(null)
        private set
    /**
     * Last start value given to setProgressRunning; the same value is passed to ProgressTimerTask
     * as startedAt.
     */
    var timerStart = GameConfig.defaultAfkTimeout
        private set
    /**
     * Left public so ProgressTimerTask can cancel and clear it once progress reaches zero.
     */
    var timerTask: TimerTask? = null
    private var progressTimer: Timer? = null
    private var hideJob: Job? = null
    private var announcementJob: Job? = null

    /**
     * Index 0 to 3 maps to club, diamond, spade and heart drawables, looked up by name at runtime;
     * any other index, or a name that doesn't resolve (getIdentifier gives 0), yields -1.
     */
    fun suitIconResId(index: Int, context: Context): Int {
        val resName = when (index) {
            0 -> "ic_club"
            1 -> "ic_diamond"
            2 -> "ic_spade"
            3 -> "ic_heart"
            else -> null
        }
        val id = resName?.let { context.resources.getIdentifier(it, "drawable", context.packageName) } ?: 0
        // A missing resource is reported as -1
        return if (id == 0) -1 else id
    }

    /**
     * A later call cancels the pending one, so an earlier delay cannot clear a newer
     * announcement. The deal states use it to clear the bid labels (0 when resuming).
     */
    fun hideMessageAfter(delayMs: Long) {
        announcementJob?.cancel()
        announcementJob = viewModelScope.launch {
            delay(delayMs)
            announcement.value = null
        }
    }

    fun setProgressRunning(running: Boolean, time: Int, timerStart: Double = GameConfig.defaultAfkTimeout) {
        // While the online deal is inactive, neither starting nor stopping changes anything.
        if (!Game.instance.deal.active) {
            return
        }
        if (running) {
            // Cancelling first keeps two tasks from lowering progress at once.
            timerTask?.cancel()
            timerTask = null
            progress.value = 1.0
            this.timerStart = timerStart
            // With time 0 the bar is shown full and never counts down.
            if (time != 0) {
                val task = ProgressTimerTask(timerStart, this)
                val t = progressTimer ?: Timer("PROGRESS_TIMER", false).also { progressTimer = it }
                t.schedule(task, 50L, 50L)
                timerTask = task
            }
            progressVisible.value = true
        } else {
            timerTask?.cancel()
            timerTask = null
            progressVisible.value = false
        }
    }

    override fun onCleared() {
        progressTimer?.cancel()
        progressTimer = null
        super.onCleared()
    }

    fun showReaction(text: String?) {
        // Cancelling the pending clear gives each new reaction its full 3 seconds.
        hideJob?.cancel()
        hideJob = null
        reaction.value = text
        hideJob = viewModelScope.launch {
            delay(3000L)
            reaction.value = null
        }
    }

    fun showBid(call: Int, take: Boolean) {
        // A call of -1 is a pass: only the PASS text is shown and bid keeps its previous value.
        if (call == -1) {
            val appViewModel = AppViewModel.instance
            announcement.value = appViewModel.getApplication<Application>().getString(R.string.PASS)
            return
        }
        if (take) {
            val appViewModel = AppViewModel.instance
            announcement.value = appViewModel.getApplication<Application>().getString(R.string.TAKE)
            bid.value = app.jallalor.ai.TrumpSuit.values()[call]
        } else {
            // A call outside Trump's values throws here; for call 2 bid becomes the third Trump
            // value and the announcement is TAKE_SPADE.
            bid.value = app.jallalor.ai.TrumpSuit.values()[call]
            when (call) {
                0 -> {
                    val appViewModel = AppViewModel.instance
                    announcement.value = appViewModel.getApplication<Application>().getString(R.string.TAKE_CLUB)
                }
                1 -> {
                    val appViewModel = AppViewModel.instance
                    announcement.value = appViewModel.getApplication<Application>().getString(R.string.TAKE_DIAMOND)
                }
                2 -> {
                    val appViewModel = AppViewModel.instance
                    announcement.value = appViewModel.getApplication<Application>().getString(R.string.TAKE_SPADE)
                }
                3 -> {
                    val appViewModel = AppViewModel.instance
                    announcement.value = appViewModel.getApplication<Application>().getString(R.string.TAKE_HEART)
                }
            }
        }
    }
}
