/*
 * Draws the RecoView logo, centered horizontally, with its size and vertical offset multiplied by
 * the screen scale. It extends AnimatedVisibilityScope, so it can only be called from an
 * AnimatedVisibility content block, as AppContent does.
 */
package app.gameboard.coroutines

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.nav.AppViewModel
import ui.reco.RecoView

internal object AnimatedLogo {

    @Composable
    fun AnimatedVisibilityScope.content(scale: Float) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Center
        ) {
            RecoView(
                appViewModel = AppViewModel.instance,
                modifier = Modifier
                    .size((140 * scale).dp, (90 * scale).dp)
                    .offset(y = -(20 * scale).dp)
            )
        }
    }
}
