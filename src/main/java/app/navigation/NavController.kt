/*
 * Creates a NavHostController that can show both Compose screens and dialogs, and keeps it in a
 * Composable across recreation. The Saver stores the controller's own saveState Bundle. On
 * restore, it builds a fresh default controller and loads that Bundle into it.
 * rememberNavController then registers any extra navigators passed in by the caller.
 */
package app.navigation

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.Navigator
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.DialogNavigator

@SuppressLint("RestrictedApi")
private fun navControllerSaver(context: Context): Saver<NavHostController, *> = Saver(

    save = ControllerSaver,
    restore = { savedController ->
        createNavController(context).apply {
            // The Bundle is restored into a controller that already has its dialog and Compose
            // navigators registered by createNavController.
            restoreState(savedController as Bundle?)
        }
    }
)

private object ControllerSaver : (SaverScope, NavHostController) -> Bundle? {

    override fun invoke(saverScope: SaverScope, navController: NavHostController) = navController.saveState()
}

internal fun createNavController(context: Context) = createDefaultNavController(context)

@SuppressLint("RestrictedApi")
private fun createDefaultNavController(context: Context) = NavHostController(context).apply {
    navigatorProvider.addNavigator(DialogNavigator())

    navigatorProvider.addNavigator(ComposeNavigator())
}

@Composable
fun rememberNavController(vararg navigators: Navigator<out NavDestination>): NavHostController {
    val context = LocalContext.current
    // The navigators are passed as inputs to rememberSaveable, so a different set of navigators
    // produces a new controller instead of the remembered one.
    return rememberSaveable(*navigators, saver = navControllerSaver(context)) {
        createNavController(context)
    }.apply {
        // The extra navigators are added on every composition, including after a restore, because
        // the Saver rebuilds the controller with only the two default navigators.
        for (index in navigators.indices) {

            navigatorProvider.addNavigator(navigators[index])
        }
    }
}
