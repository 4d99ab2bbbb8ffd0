/*
 * Each tick lowers progress by a step scaled so the bar empties in startedAt milliseconds, then
 * stops itself at zero.
 */
package app.gameboard.coroutines

import app.multiplayer.GameConfig
import java.util.TimerTask
import kotlin.math.max

class ProgressTimerTask(
    private val startedAt: Double,
    private val viewModel: GamePlayerViewModel
) : TimerTask() {
    override fun run() {
        val initialDecrease = 0.0025f.toDouble()
        // With startedAt equal to the timeout the step is about 0.0025, about 400 ticks; at half
        // the timeout it is 0.005, about 200 ticks.
        val decrease = initialDecrease * GameConfig.defaultAfkTimeout / startedAt

        viewModel.progress.value = max(viewModel.progress.value - decrease, 0.0)
        if (viewModel.progress.value <= 0.0) {
            viewModel.timerTask?.cancel()
            viewModel.timerTask = null
        }
    }
}
