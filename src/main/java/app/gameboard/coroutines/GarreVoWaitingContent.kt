/*
 * Shows GarreVoWaitingView with the AppViewModel singleton and the same GarreVoViewModel
 * instance that GarreVoRouteContent receives.
 */
package app.gameboard.coroutines

import androidx.compose.runtime.Composable
import app.nav.AppViewModel
import app.ui.garrevo.GarreVoViewModel
import app.ui.garrevo.GarreVoWaitingView

@Composable
internal fun GarreVoWaitingContent(viewModel: GarreVoViewModel) {
    GarreVoWaitingView(
        appViewModel = AppViewModel.instance,
        viewModel = viewModel
    )
}
