/*
 * Wraps the caller's nav controller setup so an AnimatedNavigator is always included. remember
 * keeps the same AnimatedNavigator instance across recompositions, and it is passed ahead of the
 * caller's navigators.
 */
package navigation.animation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import app.navigation.rememberNavController

@Composable
fun rememberAnimatedNavController(vararg navigators: Navigator<out NavDestination>): NavHostController {
    val animatedNavigator = remember { AnimatedNavigator() }
    return rememberNavController(animatedNavigator, *navigators)
}
