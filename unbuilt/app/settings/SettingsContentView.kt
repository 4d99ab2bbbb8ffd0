/*
 * Draws the settings sheet as a rounded surface whose body shows the tab chosen by the settings
 * view model, with an ad banner pinned at the bottom. The body gets bottom padding equal to the
 * banner height, so the two never overlap. The banner box is sized exactly to the standard banner
 * dimensions. Both view models are passed unchanged to whichever tab view is shown.
 */
package app.settings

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
import app.ads.AdManager
import app.settings.SettingsViewModel.SettingsTab
import ui.ad.BannerView
import app.ui.settings.SettingsOptionsView
import ui.settings.statistics.SettingsStatisticsView
import help.SettingsHelpView
import app.viewmodel.AppViewModel
import com.google.android.gms.ads.AdSize

object SettingsContentView {
    @Composable
    fun show(
        appViewModel: AppViewModel,
        settingsViewModel: SettingsViewModel
    ) {
        // Only the top corners are rounded, each by 5 percent of the surface's smaller side, which
        // gives a sheet look.
        Surface(
            modifier = Modifier
                .fillMaxWidth(),
            color = Color.b.i(),
            shape = RoundedCornerShape(
                topStartPercent = 5,
                topEndPercent = 5
            )
        ) {
            // The outer box lets the banner sit over the content and align to the bottom centre.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                // Leaves room for the banner pinned below the content
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = AdSize.BANNER.height.dp
                        )
                ) {
                    // Any tab value other than these three leaves the body empty.
                    when (settingsViewModel.getScreen().value) {
                        SettingsTab.Options -> SettingsOptionsView.show(
                            appViewModel = appViewModel,
                            settingsViewModel = settingsViewModel
                        )

                        SettingsTab.Statistics -> SettingsStatisticsView.SettingsStatisticsContent(
                            appViewModel = appViewModel,
                            settingsViewModel = settingsViewModel
                        )

                        SettingsTab.Help -> SettingsHelpView.SettingsHelpContent(
                            appViewModel = appViewModel,
                            settingsViewModel = settingsViewModel
                        )

                        else -> Unit
                    }
                }

                // Banner width and height are used directly as dp, for example 320 by 50 for the
                // standard banner, so the box matches the ad's nominal size.
                val widthDp = AdSize.BANNER.width.dp
                val heightDp = AdSize.BANNER.height.dp

                Box(
                    modifier = Modifier
                        .size(
                            width = widthDp,
                            height = heightDp
                        )
                        .align(Alignment.BottomCenter)
                ) {
                    // The ad unit id goes through the ad manager's validateId before it reaches
                    // the banner.
                    BannerView(
                        appViewModel = appViewModel,
                        adSize = AdSize.BANNER,
                        adUnitID = AdManager.getInstance().validateId("ca-app-pub-0000000000000000/0000000000")
                    )
                }
            }
        }
    }
}
