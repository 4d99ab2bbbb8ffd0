/*
 * Lays out the root screen as stacked layers: the table image, the animated logo, the navigation
 * host, an optional notice, three overlays, a cover and a snackbar host. Back presses go to
 * BackPressHandler, and ResetTableAction reapplies the navigation bar settings after every
 * successful composition. Each layer's visibility is read from AppViewModel state, so a change
 * there recomposes this tree and fades the matching layer in or out.
 */
package app.gameboard.coroutines

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene
import ui.menu.MenuView
import ui.rank.rankView
import app.online.tournament.PaywallView
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.systemuicontroller.SystemUiController
import com.velteno.jallalor.R
import app.ui.garrevo.GarreVoViewModel

@OptIn(ExperimentalAnimationApi::class)
@Composable
internal fun AppContent(
    navController: NavHostController,
    systemUiController: SystemUiController,
    scale: Float,
    viewModel: GarreVoViewModel
) {
    Box {
        // Keyed on the controller, so the same action object is reused across recompositions
        // unless a different controller is passed.
        val resetTableAction = remember(systemUiController) { ResetTableAction(systemUiController) }
        // SideEffect runs after every successful composition, so the navigation bar is hidden and
        // recolored again each time, even if it was shown in between.
        SideEffect(resetTableAction)
        Surface(color = AppViewModel.instance.background.value) {
            val vm = AppViewModel.instance
            Image(
                painter = painterResource(R.drawable.ic_table_phone),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // The logo is visible only while scene data is non-null.
            AnimatedVisibility(
                visible = vm.sceneData.value != null,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                with(AnimatedLogo) { content(scale) }
            }

            // Splash is the start route, and AppNavGraph carries the single GarreVoViewModel
            // to both private game routes.
            AnimatedNavHost(
                navController,
                startDestination = Scene.Splash.route,
                builder = AppNavGraph(viewModel)
            )
            // After the nav host, so a back press reaches BackPressHandler before the nav host's
            // own back handling.
            BackHandler(onBack = BackPressHandler)

            // The notice is shown outside the splash screen, once the config is loaded and no overlay is open
            if (vm.scene.value != Scene.Splash && vm.config.value != null && vm.overlay.value == null) {
                // The non-null check in the enclosing condition guards the !! here.
                val config = vm.config.value!!
                // The notice is also suppressed when the update type is "update_required" or the
                // user has dismissed it.
                if (config.event.type != "update_required" && !vm.noticeDismissed.value) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        MenuView(vm)
                    }
                }
            }

            // overlay holds one Scene, so at most one of the Resume and Settings overlays is
            // visible at a time.
            AnimatedVisibility(
                visible = vm.overlay.value == Scene.Resume,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                ComposableSingletons.lambda8(this)
            }
            AnimatedVisibility(
                visible = vm.overlay.value == Scene.Settings,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                ComposableSingletons.lambda9(this)
            }
            AnimatedVisibility(
                visible = vm.overlay.value == Scene.Rank,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                rankView(AppViewModel.instance)
            }
            // Before the Shop overlay, so the shop opened from the paywall's Remove ads shows
            // above it.
            AnimatedVisibility(
                visible = vm.paywallOpen.value,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                PaywallView(AppViewModel.instance)
            }
            AnimatedVisibility(
                visible = vm.overlay.value == Scene.Shop,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                ComposableSingletons.lambda10(this)
            }
            // The cover appears at once with no enter animation but fades out when hidden.
            AnimatedVisibility(
                visible = vm.promptVisible.value,
                enter = EnterTransition.None,
                exit = fadeOut()
            ) {
                ComposableSingletons.lambda12(this)
            }
            // Declared last, so it is drawn above the overlays and the cover.
            SnackbarHost(
                hostState = vm.snackbar.value,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(start = 32.dp, end = 32.dp)
            )
        }
    }
}
