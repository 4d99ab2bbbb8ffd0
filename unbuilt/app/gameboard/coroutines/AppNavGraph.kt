/*
 * Builds the navigation graph as a function object that AnimatedNavHost takes as its builder. Each
 * Scene route maps to a content composable and a pair of enter and exit transitions. Every
 * transition is a 500 ms horizontal slide. Its direction depends on the route being left or
 * entered. Arriving from a route's parent slides Left and returning to that parent slides Right,
 * so both screens move the same way. The held GarreVoViewModel is passed to both private game
 * routes, so they share one instance.
 */
@file:OptIn(ExperimentalAnimationApi::class)

package app.gameboard.coroutines

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import app.nav.AppViewModel.Scene
import app.ui.garrevo.GarreVoViewModel
import com.google.accompanist.navigation.animation.composable

/**
 * The view model is captured at construction, so each invocation reuses it.
 */
internal class AppNavGraph(
    private val viewModel: GarreVoViewModel
) : (NavGraphBuilder) -> Unit {

    override operator fun invoke(builder: NavGraphBuilder) {
        with(builder) {
            // No transitions are passed for Splash, so it uses the host's defaults.
            composable(Scene.Splash.route) {
                SplashRouteContent()
            }
            composable(
                Scene.Home.route,
                enterTransition = { HomeRouteEnterTransition() },
                exitTransition = { HomeRouteExitTransition() }
            ) {
                HomeRouteContent()
            }
            composable(
                Scene.Online.route,
                enterTransition = { OnlineRouteEnterTransition() },
                exitTransition = { OnlineRouteTransition() }
            ) {
                OnlineRouteContent()
            }
            // Tournament treats Online as its parent, while the Waiting exit checks only Online.
            composable(
                Scene.Tournament.route,
                enterTransition = { OnlineRouteEnterSlide() },
                exitTransition = { OnlineRouteExitSlide() }
            ) {
                TournamentRouteContent()
            }
            composable(
                Scene.Waiting.route,
                enterTransition = { WaitingRouteEnterTransition() },
                exitTransition = { WaitingRouteExitTransition() }
            ) {
                WaitingRouteContent()
            }
            composable(
                Scene.Local.route,
                enterTransition = { LocalRouteEnterTransition() },
                exitTransition = { LocalRouteExitTransition() }
            ) {
                LocalRouteContent()
            }
            // Both private game routes receive the same viewModel.
            composable(
                Scene.GarreVo.route,
                enterTransition = { GarreVoRouteEnterTransition() },
                exitTransition = { GarreVoRouteTransition() }
            ) {
                GarreVoRouteContent(viewModel)
            }
            composable(
                Scene.GarreVoWaiting.route,
                enterTransition = { GarreVoWaitingRouteEnterTransition() },
                exitTransition = { GarreVoWaitingRouteExitTransition() }
            ) {
                GarreVoWaitingContent(viewModel)
            }
            composable(
                Scene.Game.route,
                enterTransition = { GameRouteEnterTransition() },
                exitTransition = { GameRouteTransition() }
            ) {
                GameRouteScreen()
            }
        }
    }
}

// Coming back from the splash screen has no animation
private fun AnimatedContentScope<NavBackStackEntry>.HomeRouteEnterTransition(): EnterTransition? =
    if (initialState.destination.route != Scene.Splash.route) slideIntoContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    ) else null

/**
 * Always slides Left, whatever the target. For example, going from Home to Online, Home slides
 * Left while Online also enters Left because its initial route is Home.
 */
private fun AnimatedContentScope<NavBackStackEntry>.HomeRouteExitTransition(): ExitTransition =
    slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Slides Left when coming from Home and Right from any other route.
 */
private fun AnimatedContentScope<NavBackStackEntry>.OnlineRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.Home.route) slideIntoContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Returning to Home slides Right. Going back from Online to Home, Home enters Right because Online
 * is not Splash, so both move Right together.
 */
private fun AnimatedContentScope<NavBackStackEntry>.OnlineRouteTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Home.route) slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Slides Left when coming from Online and Right otherwise.
 */
private fun AnimatedContentScope<NavBackStackEntry>.OnlineRouteEnterSlide(): EnterTransition =
    if (initialState.destination.route == Scene.Online.route) slideIntoContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Slides Right when returning to Online and Left toward any other route.
 */
private fun AnimatedContentScope<NavBackStackEntry>.OnlineRouteExitSlide(): ExitTransition =
    if (targetState.destination.route == Scene.Online.route) slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Either Online or Tournament counts as the parent here, so both enter with a Left slide.
 */
private fun AnimatedContentScope<NavBackStackEntry>.WaitingRouteEnterTransition(): EnterTransition {
    val route = initialState.destination.route
    return if (route == Scene.Online.route || route == Scene.Tournament.route) slideIntoContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    )
}

/**
 * Only Online gets a Right slide, so leaving for Tournament slides Left.
 */
private fun AnimatedContentScope<NavBackStackEntry>.WaitingRouteExitTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Online.route) slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Mirrors the Online pair, with Home as the parent route.
 */
private fun AnimatedContentScope<NavBackStackEntry>.LocalRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.Home.route) slideIntoContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Slides Right back to Home and Left toward anything else.
 */
private fun AnimatedContentScope<NavBackStackEntry>.LocalRouteExitTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Home.route) slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Online is the parent: arriving from it slides Left.
 */
private fun AnimatedContentScope<NavBackStackEntry>.GarreVoRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.Online.route) slideIntoContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Going back to Online slides Right, and going anywhere else slides Left.
 */
private fun AnimatedContentScope<NavBackStackEntry>.GarreVoRouteTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Online.route) slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * GarreVo is the parent: arriving from it slides Left and from elsewhere Right.
 */
private fun AnimatedContentScope<NavBackStackEntry>.GarreVoWaitingRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.GarreVo.route) slideIntoContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Returning to GarreVo slides Right and leaving elsewhere slides Left.
 */
private fun AnimatedContentScope<NavBackStackEntry>.GarreVoWaitingRouteExitTransition(): ExitTransition =
    if (targetState.destination.route == Scene.GarreVo.route) slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Game ignores the route it came from and always enters Left.
 */
private fun AnimatedContentScope<NavBackStackEntry>.GameRouteEnterTransition(): EnterTransition =
    slideIntoContainer(
        AnimatedContentScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Game always leaves Right, whatever the target route.
 */
private fun AnimatedContentScope<NavBackStackEntry>.GameRouteTransition(): ExitTransition =
    slideOutOfContainer(
        AnimatedContentScope.SlideDirection.Right, animationSpec = tween(500)
    )
