/*
 * Overlay content that shows PaywallView for the AppViewModel singleton, with trace events around
 * the call only while tracing is active. The AnimatedVisibility scope parameter is not read.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import app.online.tournament.PaywallView
import app.viewmodel.AppViewModel

internal object ComposableLambda11 : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        ComposableLambda11.renderContent(scope, composer, changed)
    }

    fun renderContent(`$this$AnimatedVisibility`: AnimatedVisibilityScope, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(-78845217, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-11.<anonymous> (AppView.kt:418)")
        }
        // PaywallView gets only the shared view model. Any state it shows therefore lives in that
        // singleton and not in this overlay.
        PaywallView(AppViewModel.getInstance(), `$composer`, 8)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
