/*
 * Handles the system back press after logging an analytics event. An open overlay is closed first.
 * In the game scene it shows the game dialog when the state is valid, or else sets the state to
 * the table's current rule. Anywhere else it goes back.
 */
package app.gameboard.coroutines

import app.ads.AnalyticsLogger
import app.multiplayer.Game
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene

internal object BackPressHandler : () -> Unit {

    override operator fun invoke() {
        AnalyticsLogger.getInstance().logEvent("native_back_pressed")
        val vm = AppViewModel.getInstance()

        if (vm.getOverlay().value != null) {
            vm.clearOverlay()
        } else if (vm.getScene().value == Scene.Game) {
            val game = Game.getInstance()
            if (game.getState().isValid()) {
                game.getGameViewModel()?.getShowDialog()?.value = true
            } else {
                game.setState(game.getTable().getCurrentRule())
            }
        } else {
            vm.goBack()
        }
    }
}
