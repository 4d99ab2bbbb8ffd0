/*
 * Hides the navigation bar and sets its color to AppViewModel's background color, which is read
 * again on every call so the latest value applies.
 */
package app.gameboard.coroutines

import app.nav.AppViewModel
import com.google.accompanist.systemuicontroller.SystemUiController

internal class ResetTableAction(
    private val systemUiController: SystemUiController
) : () -> Unit {
    override operator fun invoke() {
        systemUiController.isNavigationBarVisible = false
        systemUiController.setNavigationBarColor(AppViewModel.instance.background.value)
    }
}
