/*
 * Builds the root composable. It hands the navigation and system UI controllers to the shared
 * AppViewModel singleton. On first composition it starts the store, ads and an online game, then
 * initializes AppViewModel with the restore flag. Drawing is left to AppContent inside CardTheme,
 * which gets the same controllers, the cached scale and the GarreVoViewModel.
 */
@file:JvmName("AppViewKt")

package app.gameboard.coroutines

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads.AdService
import app.jallalor.ai.Dealer
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.SavedGame
import app.jallalor.ai.TargetScoreRule
import app.core.ScreenScale
import app.multiplayer.Game
import app.nav.AppViewModel
import app.ui.garrevo.GarreVoViewModel
import store.StoreService
import ui.theme.CardTheme
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.systemuicontroller.rememberSystemUiController

@OptIn(ExperimentalAnimationApi::class)
@Composable
fun AppView(restore: Boolean) {
    // remember computes the scale once per composition, so recompositions reuse it.
    val scale: Float = remember { ScreenScale.instance.scale }
    val navController = rememberAnimatedNavController()
    val systemUiController = rememberSystemUiController()
    AppViewModel.instance.navController = navController
    AppViewModel.instance.systemUiController = systemUiController
    val localVm = viewModel<GarreVoViewModel>()
    // The constant key runs this block once when AppView enters composition, not on each
    // recomposition, and AppViewModel.initialize runs only after the game is started.
    LaunchedEffect(true) {
        StoreService.getInstance().startConnection()
        AdService.instance.initializeAds()
        Game.instance.configure(
            rule = TargetScoreRule(),
            gameSave = SavedGame.loadSaved(),
            deck = Dealer(),
            deal = MultiplayerGame()
        )
        AppViewModel.instance.initialize(restore = restore)
    }
    CardTheme {
        AppContent(navController, systemUiController, scale, localVm)
    }
}
