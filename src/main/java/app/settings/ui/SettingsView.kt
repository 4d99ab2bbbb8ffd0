/*
 * Draws the settings screen as a half-transparent black layer over the whole window. The layer is
 * split into a sections column on the left and a content box on the right, and both get the same
 * two view models. A one-time effect reports the screen to analytics on entry. When the screen
 * leaves composition, the same effect puts the settings view model back on its options tab, so the
 * next opening starts there.
 */
package app.settings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ads.Analytics
import app.nav.AppViewModel

/**
 * Fullscreen options
 */
@Composable
fun SettingsView(
    appViewModel: AppViewModel,
    settingsViewModel: SettingsViewModel
) {
    // Keyed on a constant, so the effect runs once per entry into composition and disposes only
    // when the view leaves it.
    DisposableEffect(true) {
        Analytics.logScreenView("settings_view", "SettingsView")

        onDispose {
            settingsViewModel.openOptions()
        }
    }

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.5f)
    ) {
        BoxWithConstraints {
            // Sizes are computed in raw dp values (as doubles) and converted back to Dp below
            val sectionsWidth = maxWidth.value * 0.2
            // Content gets the width the sections column leaves, minus 40 dp on each side; for
            // example, at 1000 dp wide the sections take 200 and the content 1000 - 200 - 80 =
            // 720.
            val contentWidth = maxWidth.value - sectionsWidth - 2 * 40f
            val tabsHeight = maxHeight.value - 50f

            Column(
                modifier = Modifier.fillMaxHeight()
                    .width(sectionsWidth.toFloat().dp)
                    .offset(y = 25.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                SettingsSections(appViewModel, settingsViewModel)
            }

            // Shifted right past the sections plus a 40 dp gap, and down 50 dp to match the 50 dp
            // taken off tabsHeight, so the box ends at the bottom edge.
            Box(
                modifier = Modifier.height(tabsHeight.dp)
                    .width(contentWidth.toFloat().dp)
                    .offset(x = (40f + sectionsWidth).toFloat().dp, y = 50.dp),
                contentAlignment = Alignment.TopStart
            ) {
                SettingsContentView(appViewModel, settingsViewModel)
            }
        }
    }
}
