/*
 * Route content that shows StartView for the shared AppViewModel singleton. invoke forwards to
 * renderContent, which brackets the view call with trace start and end events only while a trace
 * is in progress. The scope and back stack entry parameters are accepted to match the route
 * signature but are not read.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import app.ui.start.StartView
import app.viewmodel.AppViewModel

internal object ComposableLambda1 : Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        ComposableLambda1.renderContent(scope, entry, composer, changed)
    }

    fun renderContent(`$this$composable`: AnimatedVisibilityScope, it: NavBackStackEntry, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            // The key matches the one given to lambda1 in AppViewLambdas, so trace events line up
            // with that lambda.
            traceEventStart(-70378383, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-1.<anonymous> (AppView.kt:142)")
        }
        // The view model comes from getInstance, not from the back stack entry, so every visit to
        // this route sees the same instance.
        StartView(AppViewModel.getInstance(), `$composer`, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
