/*
 * Holds one shared empty composable lambda, passed to TeamScoreView's Surface as content.
 */
package ui.teamscore

import androidx.compose.runtime.Composable

internal object TeamScoreViewSingletons {
    val teamScoreLambda: @Composable () -> Unit  = {  }
}
