/*
 * Route content that shows GameView for the AppViewModel singleton, with the second and third
 * arguments passed as null. invoke forwards to renderContent, which brackets the call with trace
 * events only during tracing. GameView has no import, so it resolves within the app.jallalor.board
 * package.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import app.viewmodel.AppViewModel

internal object ComposableLambda7 : Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        ComposableLambda7.renderContent(scope, entry, composer, changed)
    }

    fun renderContent(`$this$composable`: AnimatedVisibilityScope, it: NavBackStackEntry, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(-672523793, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-7.<anonymous> (AppView.kt:348)")
        }
        // The two null arguments are passed in every composition, and the back stack entry is
        // never read.
        GameView(AppViewModel.getInstance(), null, null, `$composer`, 8, 6)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
