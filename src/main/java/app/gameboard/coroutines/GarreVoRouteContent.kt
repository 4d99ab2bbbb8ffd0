/*
 * Shows GarreVoView with the AppViewModel singleton and the GarreVoViewModel passed from
 * AppView through the navigation graph.
 */
package app.gameboard.coroutines

import androidx.compose.runtime.Composable
import app.nav.AppViewModel
import app.ui.garrevo.GarreVoView
import app.ui.garrevo.GarreVoViewModel

@Composable
internal fun GarreVoRouteContent(viewModel: GarreVoViewModel) {
    GarreVoView(
        appViewModel = AppViewModel.instance,
        viewModel = viewModel
    )
}
