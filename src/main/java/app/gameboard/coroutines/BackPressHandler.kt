/*
 * Handles the system back press after logging an analytics event. An open overlay is closed first.
 * An open paywall is closed next.
 * In the game scene it shows the quit dialog while the game runs, or else quits the finished game.
 * Anywhere else it goes back.
 */
package app.gameboard.coroutines

import app.ads.AnalyticsLogger
import app.multiplayer.Game
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene

internal object BackPressHandler : () -> Unit {

    override operator fun invoke() {
        AnalyticsLogger.getInstance().logEvent("native_back_pressed")
        val vm = AppViewModel.instance

        if (vm.overlay.value != null) {
            vm.clearOverlay()
        } else if (vm.paywallOpen.value) {
            vm.paywallOpen.value = false
        } else if (vm.scene.value == Scene.Game) {
            val game = Game.instance
            if (!game.deal.ready) {
                game.extraSave?.showDialog?.value = true
            } else {
                game.quitGame(false)
            }
        } else {
            vm.goBack()
        }
    }
}
