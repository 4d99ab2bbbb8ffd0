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

import androidx.compose.animation.AnimatedContentTransitionScope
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
                ComposableSingletons.lambda1(this, it)
            }
            composable(
                Scene.Home.route,
                enterTransition = { HomeRouteEnterTransition() },
                exitTransition = { HomeRouteExitTransition() }
            ) {
                ComposableSingletons.lambda2(this, it)
            }
            composable(
                Scene.Online.route,
                enterTransition = { OnlineRouteEnterTransition() },
                exitTransition = { OnlineRouteTransition() }
            ) {
                ComposableSingletons.lambda3(this, it)
            }
            composable(
                Scene.Waiting.route,
                enterTransition = { WaitingRouteEnterTransition() },
                exitTransition = { WaitingRouteExitTransition() }
            ) {
                ComposableSingletons.lambda5(this, it)
            }
            // Tournament treats Online as its parent, while Waiting treats Online or Tournament as its parent.
            composable(
                Scene.Tournament.route,
                enterTransition = { OnlineRouteEnterSlide() },
                exitTransition = { OnlineRouteExitSlide() }
            ) {
                ComposableSingletons.lambda4(this, it)
            }
            composable(
                Scene.Local.route,
                enterTransition = { LocalRouteEnterTransition() },
                exitTransition = { LocalRouteExitTransition() }
            ) {
                ComposableSingletons.lambda6(this, it)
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
                ComposableSingletons.lambda7(this, it)
            }
        }
    }
}

// Coming back from the splash screen has no animation
private fun AnimatedContentTransitionScope<NavBackStackEntry>.HomeRouteEnterTransition(): EnterTransition? =
    if (initialState.destination.route != Scene.Splash.route) slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    ) else null

/**
 * Always slides Left, whatever the target. For example, going from Home to Online, Home slides
 * Left while Online also enters Left because its initial route is Home.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.HomeRouteExitTransition(): ExitTransition =
    slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Slides Left when coming from Home and Right from any other route.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.OnlineRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.Home.route) slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Returning to Home slides Right. Going back from Online to Home, Home enters Right because Online
 * is not Splash, so both move Right together.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.OnlineRouteTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Home.route) slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Slides Left when coming from Online and Right otherwise.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.OnlineRouteEnterSlide(): EnterTransition =
    if (initialState.destination.route == Scene.Online.route) slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Slides Right when returning to Online and Left toward any other route.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.OnlineRouteExitSlide(): ExitTransition =
    if (targetState.destination.route == Scene.Online.route) slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Either Online or Tournament counts as the parent here, so both enter with a Left slide.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.WaitingRouteEnterTransition(): EnterTransition {
    val route = initialState.destination.route
    return if (route == Scene.Online.route || route == Scene.Tournament.route) slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    )
}

/**
 * Returning to Online or Tournament slides Right, matching the enter side, and anything else slides Left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.WaitingRouteExitTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Online.route || targetState.destination.route == Scene.Tournament.route) slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Mirrors the Online pair, with Home as the parent route.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.LocalRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.Home.route) slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Slides Right back to Home and Left toward anything else.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.LocalRouteExitTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Home.route) slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Online is the parent: arriving from it slides Left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.GarreVoRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.Online.route) slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Going back to Online slides Right, and going anywhere else slides Left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.GarreVoRouteTransition(): ExitTransition =
    if (targetState.destination.route == Scene.Online.route) slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * GarreVo is the parent: arriving from it slides Left and from elsewhere Right.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.GarreVoWaitingRouteEnterTransition(): EnterTransition =
    if (initialState.destination.route == Scene.GarreVo.route) slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    ) else slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    )

/**
 * Returning to GarreVo slides Right and leaving elsewhere slides Left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.GarreVoWaitingRouteExitTransition(): ExitTransition =
    if (targetState.destination.route == Scene.GarreVo.route) slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    ) else slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Game ignores the route it came from and always enters Left.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.GameRouteEnterTransition(): EnterTransition =
    slideIntoContainer(
        AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(500)
    )

/**
 * Game always leaves Right, whatever the target route.
 */
private fun AnimatedContentTransitionScope<NavBackStackEntry>.GameRouteTransition(): ExitTransition =
    slideOutOfContainer(
        AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(500)
    )
