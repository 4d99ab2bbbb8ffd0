/*
 * Route content that shows LocalView for the AppViewModel singleton. invoke delegates to
 * renderContent, which wraps the call in trace events only while tracing is active. The scope and
 * back stack entry parameters exist only to match the route signature.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import app.ui.local.LocalView
import app.viewmodel.AppViewModel

internal object ComposableLambda6 : Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        ComposableLambda6.renderContent(scope, entry, composer, changed)
    }

    fun renderContent(`$this$composable`: AnimatedVisibilityScope, it: NavBackStackEntry, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(860512684, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-6.<anonymous> (AppView.kt:277)")
        }
        // LocalView gets the shared singleton directly. Nothing from the back stack entry is
        // passed along.
        LocalView(AppViewModel.getInstance(), `$composer`, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
