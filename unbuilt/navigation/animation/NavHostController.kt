package navigation.animation

import f0.Composable
import f0.remember
import i3.NavDestination
import navigation.animation.NavHostController
import i3.Navigator
import app.navigation.rememberNavController

@Composable
fun rememberAnimatedNavController(vararg navigators: Navigator<out NavDestination>): NavHostController {
    // remember keeps one navigator across recompositions. It is passed ahead of the caller's
    // navigators.
    val animatedNavigator = remember { AnimatedNavigator() }
    return rememberNavController(animatedNavigator, *navigators)
}
