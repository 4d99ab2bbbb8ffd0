package app.ui.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

/**
 * Composable content blocks for the home screen.
 * Each block is a `BoxScope.() -> Unit` used as AnimatedBox content.
 */
object HomeViewComposables {

    /**
     * Hands the receiving BoxScope to HomeSoloButtonContent.render.
     */
    val soloPlayContent: @Composable BoxScope.() -> Unit = {
        HomeSoloButtonContent.render(this)
    }
}
