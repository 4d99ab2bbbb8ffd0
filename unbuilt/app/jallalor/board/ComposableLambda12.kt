/*
 * Overlay content that shows RemoveAdsView with the AppViewModel singleton and that view model's
 * current snack message. Trace events wrap the call only while tracing is active.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.online.tournament.RemoveAdsView
import app.viewmodel.AppViewModel

internal object ComposableLambda12 : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        ComposableLambda12.renderContent(scope, composer, changed)
    }

    fun renderContent(`$this$AnimatedVisibility`: AnimatedVisibilityScope, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(1632433150, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-12.<anonymous> (AppView.kt:426)")
        }
        // snackMessage.value is read during composition and cast with as String. A null or
        // non-String value throws at this point instead of reaching the view.
        RemoveAdsView(AppViewModel.getInstance(), AppViewModel.getInstance().snackMessage.value as String, `$composer`, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
