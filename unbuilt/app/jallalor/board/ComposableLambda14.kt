/*
 * Overlay content that draws a full-width Surface with Color.Companion.a() as its colour and
 * lambda13 from AppViewLambdas as its content. The Surface is clickable only while the
 * AppViewModel adsVisible value is true. A tap logs an analytics event and then notifies AdManager
 * through onAdBackgroundClick.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Surface
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import app.ads.AdManager
import app.ads.AnalyticsLogger
import app.viewmodel.AppViewModel

internal object ComposableLambda14 : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        ComposableLambda14.renderContent(scope, composer, changed)
    }

    fun renderContent(`$this$AnimatedVisibility`: AnimatedVisibilityScope, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(-951255779, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-14.<anonymous> (AppView.kt:433)")
        }
        // The enabled flag is read from adsVisible.value and cast to Boolean on each composition.
        // A null or non-Boolean value throws here, and the Surface ignores taps while the flag is
        // false.
        Surface(
            Modifier.fillMaxWidth().clickable(
                AppViewModel.getInstance().adsVisible.value as Boolean,
                null,
                null,
                { onAdBackgroundClick() }
            ),
            null,
            Color.Companion.a(),
            0L,
            null,
            0.0f,
            AppViewLambdas.lambda13,
            `$composer`,
            1573248,
            58
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }

    /**
     * The event is logged first. If logEvent throws, AdManager.onBackgroundClick is not reached.
     */
    private fun onAdBackgroundClick() {
        AnalyticsLogger.getInstance().logEvent("on_ad_background_click")
        AdManager.getInstance().onBackgroundClick()
    }
}
