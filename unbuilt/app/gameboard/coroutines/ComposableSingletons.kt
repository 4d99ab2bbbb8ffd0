package app.gameboard.coroutines

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavBackStackEntry
import app.ui.LocalView
import app.match.MatchView
import app.match.MatchViewModel
import app.menu.MainMenu
import app.nav.AppViewModel
import app.online.tournament.TournamentView
import app.online.tournament.TournamentViewModel
import app.onlineview.singletons.OnlineView
import app.room.RoomOverlay
import app.ads.AdService
import app.services.EventLogger
import home.HomeView
import app.ui.waiting.WaitingView
import app.ui.waiting.WaitingViewModel
import com.velteno.jallalor.R
import shop.ShopView
import shop.ShopViewModel

/**
 * Each lambda is created once as an object property, so the same instance is passed wherever it is
 * used.
 */
object ComposableSingletons {
    /**
     * A route destination body: it ignores the back stack entry, and every screen shares the
     * single AppViewModel.getInstance().
     */
    val lambda1: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        MainMenu(AppViewModel.getInstance())
    }

    val lambda2: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        HomeView(AppViewModel.getInstance())
    }

    val lambda3: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        OnlineView(AppViewModel.getInstance())
    }

    /**
     * viewModel() resolves against the nearest ViewModelStoreOwner, so TournamentViewModel is
     * scoped per destination, unlike the shared AppViewModel.
     */
    val lambda4: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        TournamentView(AppViewModel.getInstance(), viewModel<TournamentViewModel>())
    }

    val lambda5: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        WaitingView(AppViewModel.getInstance(), viewModel<WaitingViewModel>())
    }

    val lambda6: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        LocalView(AppViewModel.getInstance())
    }

    val lambda7: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit = {
        GameBoard(AppViewModel.getInstance())
    }

    /**
     * Takes no back stack entry, so it fits AnimatedVisibility content rather than a route
     * destination.
     */
    val lambda8: @Composable AnimatedVisibilityScope.() -> Unit = {
        RoomOverlay()
    }

    val lambda9: @Composable AnimatedVisibilityScope.() -> Unit = {
        MatchView(AppViewModel.getInstance(), viewModel<MatchViewModel>())
    }

    val lambda10: @Composable AnimatedVisibilityScope.() -> Unit = {
        ShopView(AppViewModel.getInstance(), viewModel<ShopViewModel>())
    }

    /**
     * Label for the lambda12 backdrop; fillMaxWidth lets Alignment.Center centre the text
     * horizontally.
     */
    val lambda11: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxWidth()) {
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
                .clickable(enabled = AppViewModel.getInstance().ready.value) {
                    // Runs only while AppViewModel ready.value is true; otherwise the backdrop
                    // ignores taps.
                    EventLogger.getInstance().logEvent("on_ad_background_click")
                    AdService.getInstance().onAdDismissed()
                },
            color = Color.Black,
            content = lambda11
        )
    }
}
