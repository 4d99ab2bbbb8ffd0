/*
 * Each tick lowers progress by a step that grows as startedAt falls below the default AFK timeout,
 * then stops itself at zero.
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
        val time = GameConfig.defaultAfkTimeout - startedAt
        val initialDecrease = 0.0025f.toDouble()
        // With startedAt equal to the timeout the step is about 0.0025, about 400 ticks; at half
        // the timeout it is 0.00375.
        val decrease = initialDecrease + time * initialDecrease / GameConfig.defaultAfkTimeout

        viewModel.progress.value = max(viewModel.progress.value - decrease, 0.0)
        if (viewModel.progress.value <= 0.0) {
            viewModel.timerTask?.cancel()
            viewModel.timerTask = null
        }
    }
}
