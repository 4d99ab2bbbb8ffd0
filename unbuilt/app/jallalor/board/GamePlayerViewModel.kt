/*
 * Holds one player's Compose state on the game board: a countdown bar, a bid label with its suit,
 * and a short-lived reaction message. The label and the reaction are cleared later by
 * viewModelScope coroutines, and each new call cancels the previous job so only the latest value
 * is cleared. The countdown bar is drained by a java.util.Timer that ticks every 50 ms on its own
 * thread until progress reaches 0.0. updateProgress only acts while GameController reports an
 * active state, and onCleared cancels the timer.
 */
package app.jallalor.board

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.jallalor.state.Suit
import app.viewmodel.AppViewModel
import jallalor.game.GameConfig
import jallalor.game.GameController
import com.velteno.jallalor.R
import java.util.Timer
import java.util.TimerTask
import kotlin.math.max
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GamePlayerViewModel : ViewModel() {
    val progressVisible = mutableStateOf(false)
    val bidLabel = mutableStateOf<String?>(null)
    val selectedSuit = mutableStateOf<Suit?>(null)
    val progress = mutableStateOf(1.0)
    /**
     * Set only by updateProgress when it shows the bar, so it holds the duration of the latest
     * countdown.
     */
    var progressDuration: Double = GameConfig.afkTimeout
        private set

    val reactionMessage = mutableStateOf<String?>(null)

    private var reactionJob: Job? = null
    private var hideJob: Job? = null
    private var progressTimer: Timer? = null
    var progressTask: TimerTask? = null

    fun hideMessage(millis: Long) {
        // Cancel the previous call so its delay cannot clear a label set later.
        hideJob?.cancel()
        hideJob = viewModelScope.launch {
            delay(millis)
            bidLabel.value = null
        }
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, so an unknown index and a missing
     * resource both come back as -1. Indices 0 to 3 follow the same suit order as showBid.
     */
    fun getSuitIconRes(index: Int, context: Context): Int {
        val resId = when (index) {
            3 -> context.resources.getIdentifier("@drawable/ic_heart", null, context.packageName)
            2 -> context.resources.getIdentifier("@drawable/ic_spade", null, context.packageName)
            1 -> context.resources.getIdentifier("@drawable/ic_diamond", null, context.packageName)
            0 -> context.resources.getIdentifier("@drawable/ic_club", null, context.packageName)
            else -> 0
        }
        return if (resId != 0) resId else -1
    }

    /**
     * When the game is not active, the call does nothing and the bar keeps its state. Showing the
     * bar always resets it to 1.0 and replaces any running timer, and an animated value of 0
     * leaves a full, static bar.
     */
    fun updateProgress(visible: Boolean, animated: Int, duration: Double = GameConfig.afkTimeout) {
        if (GameController.getInstance().state.isActive()) {
            if (visible) {
                progressTask?.cancel()
                progressTask = null
                progressTimer?.cancel()
                progressTimer = null
                progress.value = 1.0
                progressDuration = duration

                if (animated != 0) {
                    val timer = Timer("PROGRESS_TIMER", false)
                    val task = ProgressTimerTask(duration)
                    // The first tick comes after 50 ms, then one every 50 ms.
                    timer.schedule(task, 50, 50)
                    progressTask = task
                    progressTimer = timer
                }

                progressVisible.value = true
            } else {
                progressTask?.cancel()
                progressTask = null
                progressTimer?.cancel()
                progressTimer = null
                progressVisible.value = false
            }
        }
    }

    fun showReaction(emote: String) {
        // Cancelling first gives a new emote its full 3 seconds on screen.
        reactionJob?.cancel()
        reactionJob = null

        reactionMessage.value = emote
        reactionJob = viewModelScope.launch {
            delay(3000L)
            reactionMessage.value = null
        }
    }

    /**
     * A bid of -1 sets the pass label and leaves selectedSuit unchanged. Any other bid indexes
     * Suit.values(), so it must be within the enum's range. This never clears the label;
     * hideMessage does that.
     */
    fun showBid(bid: Int, coinche: Boolean) {
        val app = AppViewModel.getInstance().application
        if (bid == -1) {
            bidLabel.value = app.getString(R.string.PASS)
        } else if (coinche) {
            bidLabel.value = app.getString(R.string.TAKE)
            selectedSuit.value = Suit.values()[bid]
        } else {
            selectedSuit.value = Suit.values()[bid]
            when (bid) {
                3 -> { bidLabel.value = app.getString(R.string.TAKE_HEART) }
                2 -> { bidLabel.value = app.getString(R.string.TAKE_SPADE) }
                1 -> { bidLabel.value = app.getString(R.string.TAKE_DIAMOND) }
                0 -> { bidLabel.value = app.getString(R.string.TAKE_CLUB) }
            }
        }
    }

    override fun onCleared() {
        // Cancelling the timer ends its thread, so no tick can write state after the ViewModel is
        // gone.
        progressTimer?.cancel()
        progressTimer = null
        super.onCleared()
    }

    /**
     * An inner class, so it can reach progress and the timer fields of the ViewModel.
     */
    inner class ProgressTimerTask(private val startDuration: Double) : TimerTask() {
        override fun run() {
            // Shorter timeouts drain the bar faster so it still empties in time
            val elapsed = GameConfig.afkTimeout - startDuration
            val baseStep = 0.0025f.toDouble()
            // Each 50 ms tick removes 0.0025 at the full timeout, so the bar empties in 400 ticks.
            // With startDuration at half of afkTimeout, the step is 0.005,
            // which empties the bar in about 200 ticks.
            val step = baseStep * GameConfig.afkTimeout / startDuration
            // The clamp stops the bar from going negative on the last tick. For example, 0.001
            // left minus a step of 0.0025 gives 0.0, not -0.0015.
            progress.value = max(progress.value - step, 0.0)

            // The task and its timer are cancelled here, so the bar stops at 0.0.
            if (progress.value <= 0.0) {
                progressTask?.cancel()
                progressTask = null
                progressTimer?.cancel()
                progressTimer = null
            }
        }
    }
}
