/*
 * Draws the settings panel as a full-width surface with rounded top corners. A Box inside it
 * stacks the selected tab's content under a fixed-size ad banner. The tab view is chosen from
 * settingsViewModel.selectedTab. Both view models are passed unchanged to whichever tab view is
 * shown.
 */
package app.settings.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.ads.AdService
import app.nav.AppViewModel
import ui.settings.statistics.SettingsStatisticsView
import com.google.android.gms.ads.AdSize
import settings.help.SettingsHelpView
import ui.ad.bannerView
import ui.settings.options.SettingsOptionsView

@Composable
fun SettingsContentView(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {

    // One AdSize drives both the banner box and the content's bottom padding, so the two stay in
    // step. For example, a 50-unit banner height reserves 50.dp below the content.
    val bannerSize = AdSize.BANNER
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topStartPercent = 5, topEndPercent = 5),
        color = Color.White
    ) {
        Box {
            // Content of the selected tab, kept clear of the banner
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = bannerSize.height.dp)
            ) {
                // Any tab not listed below falls to the else branch and shows nothing.
                when (settingsViewModel.selectedTab.value) {
                    SettingsViewModel.SettingsTab.Options -> SettingsOptionsView(appViewModel, settingsViewModel)
                    SettingsViewModel.SettingsTab.Statistics -> SettingsStatisticsView.SettingsStatisticsContent(appViewModel, settingsViewModel)

                    SettingsViewModel.SettingsTab.Help -> SettingsHelpView(appViewModel, settingsViewModel)
                    else -> {}
                }
            }

            // Banner
            Box(
                modifier = Modifier
                    .size(
                        bannerSize.width.dp,
                        bannerSize.height.dp
                    )
                    .align(alignment = Alignment.BottomCenter)
            ) {
                // The ad unit ID passes through AdService.getAdId before it reaches bannerView.
                bannerView(appViewModel, bannerSize, AdService.instance.getAdId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"))
            }

        }
    }
}
