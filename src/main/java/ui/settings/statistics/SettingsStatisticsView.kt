/*
 * Shows a two-tab statistics screen: a selector with the quick and multiplayer labels writes the
 * chosen index into remembered state, and that index decides which statistics view is composed
 * below it. Index 0 gives RenderStatistics, and any other index gives
 * SettingsStatisticsOnlineView; both get the same two view models.
 */
package ui.settings.statistics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.ui.OptionSelector
import app.display.scaleSize
import app.nav.AppViewModel
import app.settings.statistics.RenderStatistics
import app.settings.statistics.SettingsStatisticsOnlineView
import app.settings.ui.SettingsViewModel
import com.velteno.jallalor.R

object SettingsStatisticsView {

    @Composable
    fun SettingsStatisticsContent(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
        // Holds the chosen tab index and starts at 0, so the quick statistics show first; remember
        // keeps it across recompositions but not once this content leaves composition.
        var selectedTab = remember { mutableStateOf(0) }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(modifier = Modifier.height(scaleSize(16).dp))
            // Labels are in tab order, so each label's position is the index written into
            // selectedTab when that label is picked.
            val segments = listOf(
                stringResource(R.string.STATS_QUICK),
                stringResource(R.string.STATS_MULTIPLAYER)
            )
            // Keyed on the remembered state holder, which does not change, so OptionSelector gets
            // the same callback on every recomposition.
            val onSelect = remember(selectedTab) {
                { index: Int ->
                    selectedTab.value = index
                }
            }
            OptionSelector(
                items = segments,
                selectedIndex = selectedTab.value,
                hTitle = scaleSize(20).toInt(),
                background = appViewModel.background.value,
                selectedBackground = appViewModel.background.value,
                selectColor = appViewModel.background.value,
                textColor = Color.White,
                onSelectedIndexChanged = onSelect
            )
            // Reading selectedTab.value here makes this branch recompose on each selection; for
            // example, picking the second label sets 1 and swaps in the online view.
            if (selectedTab.value == 0){
                RenderStatistics(appViewModel, settingsViewModel)
            } else {
                SettingsStatisticsOnlineView(appViewModel, settingsViewModel)
            }
        }
    }

}
