/*
 * Supplies prebuilt composable bodies that draw the app's screens and an ad backdrop. The lambdas
 * that take a NavBackStackEntry match the shape of a navigation route body, while the ones without
 * it match plain AnimatedVisibility content. Every screen receives AppViewModel.instance. Screens
 * that need extra state also get a view model from viewModel(). lambda12 draws a black tappable
 * surface and uses lambda11 as its label.
 */
package app.gameboard.coroutines

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import app.ads.AdService
import app.ads.AnalyticsLogger
import com.velteno.jallalor.R
import androidx.navigation.NavBackStackEntry
import app.menu.MainMenu
import app.nav.AppViewModel
import home.HomeView
import androidx.lifecycle.viewmodel.compose.viewModel
import app.onlineview.singletons.OnlineView
import app.ui.waiting.WaitingView
import app.ui.waiting.WaitingViewModel
import ui.resume.ResumeView
import app.online.tournament.TournamentView
import app.online.tournament.TournamentViewModel
import app.ui.local.LocalView
import app.jallalor.board.GameView
import app.settings.ui.SettingsView
import app.settings.ui.SettingsViewModel
import shop.ShopView
import shop.ShopViewModel

/**
 * Because these are vals in an object, each lambda is built once, and the same instance is handed
 * out on every use.
 */
object ComposableSingletons {
    /**
     * A route destination body: it ignores the back stack entry, and every screen shares the
     * single AppViewModel.instance.
     */
    val lambda1: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        MainMenu(AppViewModel.instance)
    }

    val lambda2: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        HomeView(AppViewModel.instance)
    }

    val lambda3: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        OnlineView(AppViewModel.instance)
    }

    /**
     * viewModel<WaitingViewModel>() resolves from the current ViewModelStoreOwner, so this state
     * lives only as long as that owner, unlike the shared AppViewModel.instance.
     */
    val lambda5: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        WaitingView(AppViewModel.instance, viewModel<WaitingViewModel>())
    }

    /**
     * This body takes no back stack entry and passes ResumeView no view model, so it relies only
     * on whatever state ResumeView reaches by itself.
     */
    val lambda8: @Composable AnimatedVisibilityScope.() -> Unit = {
        ResumeView()
    }

    val lambda4: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        TournamentView(AppViewModel.instance, viewModel<TournamentViewModel>())
    }

    val lambda6: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        LocalView(AppViewModel.instance)
    }

    val lambda7: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        GameView(AppViewModel.instance)
    }

    /**
     * The settings and shop bodies pair the shared AppViewModel.instance with a screen view model
     * obtained from viewModel(), as the waiting and tournament routes do.
     */
    val lambda9: @Composable AnimatedVisibilityScope.() -> Unit = {
        SettingsView(AppViewModel.instance, viewModel<SettingsViewModel>())
    }

    val lambda10: @Composable AnimatedVisibilityScope.() -> Unit = {
        ShopView(AppViewModel.instance, viewModel<ShopViewModel>())
    }

    /**
     * Text shown on the ad backdrop. The Box fills the width so that centre alignment places the
     * label in the middle of the surface.
     */
    val lambda11: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth()) {
            // Modifier.align is available here only because Text sits inside the Box content
            // scope.
            Text(
                text = stringResource(id = R.string.TAP_TO_CLOSE),
                modifier = Modifier.align(Alignment.Center),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }

    // Backdrop behind an ad: a tap is logged and passed on to the ad service.
    val lambda12: @Composable AnimatedVisibilityScope.() -> Unit = {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = AppViewModel.instance.promptVisible.value) {
                    // Runs only while the cover is shown (promptVisible); otherwise the backdrop
                    // ignores taps.
                    AnalyticsLogger.getInstance().logEvent("on_ad_background_click")
                    // The tap is logged before the ad service is told the ad was dismissed.
                    AdService.instance.onAdDismissed()
                },
            color = Color.Black,
            content = lambda11
        )
    }
}
