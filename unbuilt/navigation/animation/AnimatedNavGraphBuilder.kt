/*
 * Adds a NavGraphBuilder extension that wraps the content in an AnimatedDestination and configures
 * it with the route, arguments and deep links. It records each non-null transition lambda under
 * the route in one of CoinPackItem's four transition tables, then hands the destination to the
 * builder. Because the tables are keyed only by route, two calls with the same route write to the
 * same keys.
 */
package navigation.animation

import f0.Composable
import i3.NamedNavArgument
import i3.NavBackStackEntry
import i3.NavDeepLink
import i3.NavGraphBuilder
import q.AnimatedContentScope
import q.AnimatedVisibilityScope
import q.EnterTransition
import q.ExitTransition

fun NavGraphBuilder.composable(
    route: String,
    arguments: List<NamedNavArgument> = emptyList(),
    deepLinks: List<NavDeepLink> = emptyList(),
    enterTransition: ((AnimatedContentScope<NavBackStackEntry>) -> EnterTransition)? = null,
    exitTransition: ((AnimatedContentScope<NavBackStackEntry>) -> ExitTransition)? = null,
    popEnterTransition: ((AnimatedContentScope<NavBackStackEntry>) -> EnterTransition)? = enterTransition,
    popExitTransition: ((AnimatedContentScope<NavBackStackEntry>) -> ExitTransition)? = exitTransition,
    content: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit
) {
    val destination = AnimatedNavigator.AnimatedDestination(
        e().d(AnimatedNavigator::class.java),
        content
    )
        .apply {
            v(route)
            // Each argument's a() and b() values are passed in pairs, in list order.
            arguments.forEach { argument ->
                a(argument.a(), argument.b())
            }
            deepLinks.forEach { deepLink ->
                b(deepLink)
            }
            // Transitions are registered per route
            enterTransition?.let {
                // A null lambda skips its table entirely, so nothing is written there for this
                // route.
                CoinPackItem.enterTransitions()[route] = it
            }
            exitTransition?.let{
                CoinPackItem.exitTransitions()[route] = it
            }
            popEnterTransition?.let {
                CoinPackItem.popEnterTransitions()[route] = it
            }
            popExitTransition?.let {
                CoinPackItem.popExitTransitions()[route] = it
            }
        }
    // The destination is handed over only after the apply block has run, so the route, arguments,
    // deep links and transition entries are all set first.
    c(destination)
}
