/*
 * Route content that shows OnlineView for the shared AppViewModel. invoke passes everything to
 * renderContent, which emits trace start and end events around the view only when tracing is
 * active. Neither the visibility scope nor the back stack entry is read.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import app.viewmodel.AppViewModel
import online.ui.OnlineView

internal object ComposableLambda3 : Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        ComposableLambda3.renderContent(scope, entry, composer, changed)
    }

    fun renderContent(`$this$composable`: AnimatedVisibilityScope, it: NavBackStackEntry, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(-1901418135, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-3.<anonymous> (AppView.kt:187)")
        }
        // The view model comes from getInstance and not from the back stack entry, so arguments
        // carried by the entry never reach OnlineView.
        OnlineView(AppViewModel.getInstance(), `$composer`, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
