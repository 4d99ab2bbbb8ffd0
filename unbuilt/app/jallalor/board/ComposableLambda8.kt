/*
 * Overlay content that shows ResumeView, with trace events around it only while tracing is active.
 * It reads no view model, and the visibility scope parameter is not used.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import common.ui.resume.ResumeView

internal object ComposableLambda8 : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        ComposableLambda8.renderContent(scope, composer, changed)
    }

    fun renderContent(`$this$AnimatedVisibility`: AnimatedVisibilityScope, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(-917713022, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-8.<anonymous> (AppView.kt:394)")
        }
        // ResumeView receives only the composer and flags, so anything it shows comes from sources
        // it reaches itself.
        ResumeView(`$composer`, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
