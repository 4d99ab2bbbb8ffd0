/*
 * Builds the root Compose screen of the app. It hands the navigation and system-bar controllers to
 * the shared AppViewModel, then once per composition lifetime connects the store, starts a
 * GameController session and initializes the view model. It then draws a stack of layers whose
 * visibility follows AppViewModel's observable values. Full screens switch through an
 * AnimatedNavHost whose slide direction depends on the route being left or entered. The banner,
 * player bar, account button, overlays, popup, loading view and snackbar sit above that host, and
 * the back key is routed here among closing overlays, guarding a running game and plain back
 * navigation.
 */
package app.jallalor.board

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContentScope.SlideDirection
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.SnackbarHost
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.navigation.animation.AnimatedNavHost
import com.google.accompanist.navigation.animation.composable
import com.google.accompanist.navigation.animation.rememberAnimatedNavController
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.velteno.jallalor.R
import app.ads.AnalyticsLogger
import analytics.ClickFeedback
import banner.NotificationBanner
import display.ScreenScale
import jallalor.game.GameController
import player.PlayerBar
import app.garrevo.GarreVoView
import app.garrevo.GarreVoViewModel
import app.garrevo.GarreVoWaitingView
import app.jallalor.state.CardDealer
import app.jallalor.state.GameSave
import app.jallalor.state.MultiplayerGame
import app.jallalor.state.ScoreGameRule
import app.store.StoreService
import common.ui.theme.CardTheme
import app.viewmodel.AppViewModel
import app.viewmodel.AppViewModel.Screen

/**
 * Main application view that orchestrates the entire UI
 * Handles app initialization, navigation, and theme setup
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun AppView(loginRequired: Boolean) {
    // 1) Device-dependent UI scale factor, read once
    val scale = remember { ScreenScale.instance().scale }
    // 2) App-wide controllers and view model
    val navController = rememberAnimatedNavController()
    // Controllers from these remember-based helpers keep the same instance across recompositions,
    // so the view model keeps receiving the same objects.
    val systemUiController = rememberSystemUiController()
    // These two setter calls are in the composable body, not in an effect. They therefore run on
    // every recomposition of AppView, not only on the first.
    AppViewModel.instance().setNavController(navController)
    AppViewModel.instance().setSystemUiController(systemUiController)
    // Obtained here, outside the nav host, so the view model is scoped to the owner of AppView
    // rather than to one destination. GarreVoView and GarreVoWaitingView therefore share
    // one instance, and its state carries over between those two screens.
    val viewModel: GarreVoViewModel = viewModel()

    // 3) One-time service startup (runs once because key is true)
    LaunchedEffect(true) {
        // Connect store
        StoreService.instance().connect()

        // Initialize game session with rules, save, dealer, and mode
        GameController.instance().startGame(
            scoreGameRule = ScoreGameRule(),
            gameSave = GameSave.instance(),
            dealer = CardDealer(),
            multiplayerGame = MultiplayerGame()
        )

        // All three steps run in order in the same coroutine, so the view model is initialized
        // only after connect() and startGame() have returned. The loginRequired value used is the
        // one from the first composition; a later change to the parameter does not rerun this
        // block because the key stays true.
        AppViewModel.instance().initialize(loginRequired)
    }

    // 4) Apply app theme
    CardTheme {
        // The back handler and the SideEffect live in this Box's scope. Its contents, like those
        // of the Surface below, are drawn in declaration order, so each later element is painted
        // over the earlier ones and the loading view and snackbar end up on top.
        Box {
            // Back closes an open overlay, asks before leaving a running game, or goes back one screen
            BackHandler {
                // The event is logged before any branch, so every back press is counted whichever
                // action follows.
                AnalyticsLogger.instance().logEvent("native_back_pressed")
                if (AppViewModel.instance().overlayScreen.value != null) {
                    // The overlay is checked first, so back never navigates away while Resume,
                    // Settings or Shop is showing.
                    AppViewModel.instance().closeOverlay()
                } else if (AppViewModel.instance().currentScreen.value == Screen.Game) {
                    // A game in progress is not left directly. The current table's exit dialog is
                    // raised instead, so the player confirms first.
                    if (GameController.instance().gameState.isInProgress) {
                        // The safe calls mean that when there is no current table, or it has no
                        // dialog flag, the press does nothing at all.
                        GameController.instance().currentTable?.showExitDialog?.value = true
                    } else {
                        // When no game is running, the game is exited straight to the screen
                        // stored in the controller's settings.
                        GameController.instance().exitGame(GameController.instance().settings.returnScreen)
                    }
                } else {
                    // Every screen other than Game, with no overlay open, takes ordinary back
                    // navigation.
                    AppViewModel.instance().goBack()
                }
            }

            // Keep the system bars hidden and tinted with the app color
            SideEffect {
                // SideEffect reruns after each successful recomposition of this scope. The Surface
                // below reads statusBarColor in the same scope, so a color change recomposes here
                // and the bars are hidden and retinted again.
                systemUiController.isSystemBarsVisible = false
                systemUiController.setSystemBarsColor(AppViewModel.instance().statusBarColor.value)
            }

            // 5) Root surface using the app status bar color
            Surface(color = AppViewModel.instance().statusBarColor.value) {
                // A full-screen image cropped to fill the surface is the backmost layer, behind
                // the navigation host.
                Image(
                    painter = painterResource(2131231277),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // The banner fades in whenever a notification value is set and fades out when it
                // is cleared back to null.
                AnimatedVisibility(
                    visible = AppViewModel.instance().notification.value != null,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) {
                    // The Row spans the full width with centered arrangement, so the banner sits
                    // at the horizontal middle of the top edge.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Size and offset scale with the device factor. At scale 1.5 the banner is
                        // 210 by 135 dp and is shifted 30 dp upward, partly above the top edge.
                        NotificationBanner(
                            AppViewModel.instance(),
                            Modifier
                                .size((140 * scale).dp, (90 * scale).dp)
                                .offset(y = -(20 * scale).dp)
                        )
                    }
                }

                // 6) Navigation host for all app destinations
                AnimatedNavHost(
                    navController = navController,
                    startDestination = Screen.Splash.route
                ) {
                    // Splash declares no transitions of its own, so entering and leaving it uses
                    // the nav host's defaults.
                    composable(Screen.Splash.route) { SplashView() }
                    // A slide toward the left reads as moving deeper and a slide toward the right
                    // as returning. Each destination picks its direction from the route on the
                    // other side of the transition, and all slides last 500 ms.
                    composable(
                        Screen.Home.route,
                        enterTransition = {
                            if (initialState.destination.route != Screen.Splash.route) {
                                // Returning to Home from any screen except Splash slides the
                                // content in moving right.
                                slideIntoContainer(SlideDirection.Right, animationSpec = tween(500))
                            } else {
                                // Returning null after Splash leaves the entry animation to the
                                // nav host's default instead of a slide.
                                null
                            }
                        },
                        exitTransition = {
                            slideOutOfContainer(SlideDirection.Left, animationSpec = tween(500))
                        }
                    ) { MenuView(AppViewModel.instance()) }
                    // Coming from Home, Online moves left as a step deeper. Coming back from a
                    // deeper screen such as Tournament or Waiting, it moves right.
                    composable(
                        Screen.Online.route,
                        enterTransition = {
                            if (initialState.destination.route == Screen.Home.route) {
                                slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                            } else {
                                slideIntoContainer(SlideDirection.Right, animationSpec = tween(500))
                            }
                        },
                        exitTransition = {
                            if (targetState.destination.route == Screen.Home.route) {
                                slideOutOfContainer(SlideDirection.Right, animationSpec = tween(500))
                            } else {
                                slideOutOfContainer(SlideDirection.Left, animationSpec = tween(500))
                            }
                        }
                    ) { OnlineView(AppViewModel.instance()) }
                    // Tournament follows the same scheme relative to Online: entered from Online
                    // it moves left, and any other arrival moves right.
                    composable(
                        Screen.Tournament.route,
                        enterTransition = {
                            if (initialState.destination.route == Screen.Online.route) {
                                slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                            } else {
                                slideIntoContainer(SlideDirection.Right, animationSpec = tween(500))
                            }
                        },
                        exitTransition = {
                            if (targetState.destination.route == Screen.Online.route) {
                                slideOutOfContainer(SlideDirection.Right, animationSpec = tween(500))
                            } else {
                                slideOutOfContainer(SlideDirection.Left, animationSpec = tween(500))
                            }
                        }
                    ) { TournamentView(AppViewModel.instance()) }
                    // Waiting treats both Online and Tournament as parents, so arriving from
                    // either moves left and any other arrival moves right.
                    composable(
                        Screen.Waiting.route,
                        enterTransition = {
                            val route = initialState.destination.route
                            if (route == Screen.Online.route) {
                                slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                            } else if (route == Screen.Tournament.route) {
                                slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                            } else {
                                slideIntoContainer(SlideDirection.Right, animationSpec = tween(500))
                            }
                        },
                        exitTransition = {
                            if (targetState.destination.route == Screen.Online.route) {
                                slideOutOfContainer(SlideDirection.Right, animationSpec = tween(500))
                            } else {
                                slideOutOfContainer(SlideDirection.Left, animationSpec = tween(500))
                            }
                        }
                    ) { WaitingView(AppViewModel.instance()) }
                    // Local mirrors Online, with Home as its parent route.
                    composable(
                        Screen.Local.route,
                        enterTransition = {
                            if (initialState.destination.route == Screen.Home.route) {
                                slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                            } else {
                                slideIntoContainer(SlideDirection.Right, animationSpec = tween(500))
                            }
                        },
                        exitTransition = {
                            if (targetState.destination.route == Screen.Home.route) {
                                slideOutOfContainer(SlideDirection.Right, animationSpec = tween(500))
                            } else {
                                slideOutOfContainer(SlideDirection.Left, animationSpec = tween(500))
                            }
                        }
                    ) { LocalView(AppViewModel.instance()) }
                    // GarreVo uses Online as its parent route. Both GarreVo destinations receive
                    // the same viewModel value obtained above the host.
                    composable(
                        Screen.GarreVo.route,
                        enterTransition = {
                            if (initialState.destination.route == Screen.Online.route) {
                                slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                            } else {
                                slideIntoContainer(SlideDirection.Right, animationSpec = tween(500))
                            }
                        },
                        exitTransition = {
                            if (targetState.destination.route == Screen.Online.route) {
                                slideOutOfContainer(SlideDirection.Right, animationSpec = tween(500))
                            } else {
                                slideOutOfContainer(SlideDirection.Left, animationSpec = tween(500))
                            }
                        }
                    ) { GarreVoView(AppViewModel.instance(), viewModel) }
                    // GarreVoWaiting uses GarreVo as its parent, so moving between these two
                    // screens slides left going in and right coming back.
                    composable(
                        Screen.GarreVoWaiting.route,
                        enterTransition = {
                            if (initialState.destination.route == Screen.GarreVo.route) {
                                slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                            } else {
                                slideIntoContainer(SlideDirection.Right, animationSpec = tween(500))
                            }
                        },
                        exitTransition = {
                            if (targetState.destination.route == Screen.GarreVo.route) {
                                slideOutOfContainer(SlideDirection.Right, animationSpec = tween(500))
                            } else {
                                slideOutOfContainer(SlideDirection.Left, animationSpec = tween(500))
                            }
                        }
                    ) { GarreVoWaitingView(AppViewModel.instance(), viewModel) }
                    // Game ignores where it came from. It always enters moving left and always
                    // exits moving right.
                    composable(
                        Screen.Game.route,
                        enterTransition = {
                            slideIntoContainer(SlideDirection.Left, animationSpec = tween(500))
                        },
                        exitTransition = {
                            slideOutOfContainer(SlideDirection.Right, animationSpec = tween(500))
                        }
                    ) { GameView(AppViewModel.instance()) }
                }

                // Player bar, hidden when an update is required
                if (AppViewModel.instance().currentScreen.value != Screen.Splash &&
                    AppViewModel.instance().player.value != null &&
                    AppViewModel.instance().overlayScreen.value == null
                ) {
                    // The non-null assertion relies on the player null check in the enclosing if.
                    // The bar also stays hidden whenever hidePlayerBar is set.
                    if (AppViewModel.instance().player.value!!.event.type != "update_required" &&
                        !AppViewModel.instance().hidePlayerBar.value
                    ) {
                        // End arrangement on a full-width Row pins the bar to the right edge.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.End
                        ) {
                            PlayerBar(AppViewModel.instance())
                        }
                    }
                }

                // "Create new account" button
                if (AppViewModel.instance().currentScreen.value != Screen.Splash &&
                    AppViewModel.instance().showCreateAccount.value &&
                    AppViewModel.instance().overlayScreen.value == null
                ) {
                    // The outer Row pushes the button to the right edge, then offsets it 25 dp
                    // left and 15 dp down at scale 1.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .offset(x = -(25 * scale).dp, y = (15 * scale).dp),
                        horizontalArrangement = Arrangement.End
                    ) {
                        // Modifier order matters here. Clipping before clickable keeps the click
                        // ripple inside the circle shape, and padding after clickable makes the
                        // whole padded pill respond to taps. At scale 1 that is 32 dp horizontal
                        // and 10 dp vertical padding.
                        Row(
                            modifier = Modifier
                                .clip(CircleShape)
                                .border((3 * scale).dp, Color.White, CircleShape)
                                .clickable {
                                    // Click feedback plays before the create-account action is
                                    // requested.
                                    ClickFeedback.instance().play()
                                    AppViewModel.instance().openCreateAccount()
                                }
                                .padding(
                                    start = (32 * scale).dp,
                                    top = (10 * scale).dp,
                                    end = (32 * scale).dp,
                                    bottom = (10 * scale).dp
                                ),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The label is white bold text at 18 sp times the scale factor, for
                            // example 27 sp at scale 1.5.
                            Text(
                                text = stringResource(R.string.CREATE_NEW_ACCOUNT),
                                color = Color.White,
                                fontSize = (18 * scale).sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }

                // Overlays
                AnimatedVisibility(
                    visible = AppViewModel.instance().overlayScreen.value == Screen.Resume,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) { ResumeView(AppViewModel.instance()) }
                // Resume, Settings and Shop each compare the single overlayScreen value, so at
                // most one of them is visible at a time.
                AnimatedVisibility(
                    visible = AppViewModel.instance().overlayScreen.value == Screen.Settings,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) { SettingsView(AppViewModel.instance()) }
                // Shop is declared after Resume and Settings, so during a crossfade between
                // overlays it draws above them.
                AnimatedVisibility(
                    visible = AppViewModel.instance().overlayScreen.value == Screen.Shop,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) { ShopView(AppViewModel.instance()) }
                // The offer is hidden whenever Shop is the overlay, even if showOffer is true.
                // Alongside Resume or Settings it can still appear, drawn on top.
                AnimatedVisibility(
                    visible = AppViewModel.instance().overlayScreen.value != Screen.Shop &&
                        AppViewModel.instance().showOffer.value,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) { OfferView(AppViewModel.instance()) }
                // The popup depends only on its own value, so it can show above any overlay or the
                // offer.
                AnimatedVisibility(
                    visible = AppViewModel.instance().popup.value != null,
                    enter = fadeIn(),
                    exit = fadeOut()
                ) { PopupView(AppViewModel.instance()) }
                // The loading view appears at once with no enter animation but fades out when
                // hidden. It covers everything declared before it.
                AnimatedVisibility(
                    visible = AppViewModel.instance().showLoading.value,
                    enter = EnterTransition.None,
                    exit = fadeOut()
                ) { LoadingView(AppViewModel.instance()) }

                // The snackbar host is declared last and draws above everything. Its 32 dp side
                // padding is fixed and does not scale with the device factor.
                SnackbarHost(
                    hostState = AppViewModel.instance().snackbarHostState.value,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 32.dp, end = 32.dp)
                )
            }
        }
    }
}
