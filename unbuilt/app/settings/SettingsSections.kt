/*
 * Draws a menu of three selectable tabs and a close entry, and lets settingsViewModel.screen
 * decide which tab is selected. Tapping a tab row plays the button sound and then writes that
 * row's SettingsTab into screen. Every row reads that same value to pick its background alpha, its
 * text alpha and whether to show the line image, so at most one row is styled as selected at a
 * time. The close entry plays the sound and calls restartGame instead of changing screen. Every
 * size and font size is multiplied by one scale factor.
 */
package app.settings

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.settings.SettingsViewModel.SettingsTab
import app.ui.ScreenScale
import app.viewmodel.AppViewModel
import common.ui.theme.StatusColor
import com.velteno.jallalor.R

/**
 * Takes appViewModel but never reads it, so all state comes from settingsViewModel.screen. Rows,
 * text and images are drawn in the order written, with a divider between each pair of entries.
 */
@Composable
fun SettingsSectionsView(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
    // remember keeps the first factor read for as long as this call stays in composition. A later
    // change in ScreenScale is not seen until the view leaves and re-enters composition.
    val scale = remember { ScreenScale.getInstance().getScaleFactor() }

    // Corner percentages are taken from the shorter side of the surface. For a 200dp by 400dp
    // menu, 10 percent gives 20dp radius corners, only on the end side.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(topEndPercent = 10, bottomEndPercent = 10),
        color = Color.g()
    ) {


        Column(
            verticalArrangement = Arrangement.b(),
            horizontalAlignment = Alignment.g(),
        ) {

            // Options row. Padding comes after clickable and background in the chain, so the whole
            // padded area is tappable and tinted.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The sound plays before the tab value changes. Both happen on every tap,
                        // even if the tab is already selected.
                        SoundManager
                            .getInstanceLazy()
                            .playButton()
                        // This write is what moves the selection, because all three rows compare
                        // against this one value when they choose their styling.
                        settingsViewModel.screen.value = SettingsTab.Options
                    }
                    .background(
                        if (settingsViewModel.screen.value == SettingsTab.Options) Color.i() else Color.i().copy(
                            alpha = 0.9f
                        )
                    )
                    .padding(12.dp * scale),
                horizontalArrangement = Arrangement.c(),
                verticalAlignment = Alignment.f(),
            ) {

                // The selected label uses the full color. An unselected label drops to 0.4 alpha,
                // while its row background only drops to 0.9 alpha, so the text carries most of
                // the visual difference.
                Text(
                    text = stringResource(R.string.SETTINGS),
                    color = if (settingsViewModel.screen.value == SettingsTab.Options) Color.a() else Color.a().copy(
                        alpha = 0.4f
                    ),
                    fontSize = 16.sp * scale,
                    fontWeight = FontWeight.a(),
                    textAlign = TextAlign.b()
                )

                // The line image is added only to the selected row. Its side scales with the
                // factor, so a scale of 1.5 gives a 22.5dp square.
                if (settingsViewModel.screen.value == SettingsTab.Options) {
                    Spacer(modifier = Modifier.height(8.dp * scale))
                    Image(
                        painter = painterResource(id = R.drawable.line),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp * scale, 15.dp * scale)
                    )
                }
            }

            // The divider thickness is scaled too, so a scale of 2 draws it 2dp thick.
            Divider(color = Color.e(), thickness = 1.dp * scale)

            // Statistics row, built the same way as Options. Changing one row's styling means
            // changing all three to keep them matching.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        SoundManager
                            .getInstanceLazy()
                            .playButton()
                        // Selects Statistics. Options and Help then see a different value and draw
                        // themselves as unselected.
                        settingsViewModel.screen.value = SettingsTab.Statistics
                    }
                    .background(
                        if (settingsViewModel.screen.value == SettingsTab.Statistics) Color.i() else Color.i().copy(
                            alpha = 0.9f
                        )
                    )
                    .padding(12.dp * scale),
                horizontalArrangement = Arrangement.c(),
                verticalAlignment = Alignment.f(),
            ) {

                Text(
                    text = stringResource(R.string.STATS),
                    color = if (settingsViewModel.screen.value == SettingsTab.Statistics) Color.a() else Color.a().copy(
                        alpha = 0.4f
                    ),
                    fontSize = 16.sp * scale,
                    fontWeight = FontWeight.a(),
                    textAlign = TextAlign.b()
                )
                if (settingsViewModel.screen.value == SettingsTab.Statistics) {
                    Spacer(modifier = Modifier.height(8.dp * scale))
                    Image(
                        painter = painterResource(id = R.drawable.line),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp * scale, 15.dp * scale)
                    )
                }
            }

            Divider(color = Color.e(), thickness = 1.dp * scale)

            // Help row, the last of the three tabs, built with the same pattern.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        SoundManager
                            .getInstanceLazy()
                            .playButton()
                        // Selects Help, using the same shared value as the other two rows.
                        settingsViewModel.screen.value = SettingsTab.Help
                    }
                    .background(
                        if (settingsViewModel.screen.value == SettingsTab.Help) Color.i() else Color.i().copy(
                            alpha = 0.9f
                        )
                    )
                    .padding(12.dp * scale),
                horizontalArrangement = Arrangement.c(),
                verticalAlignment = Alignment.f(),
            ) {

                Text(
                    text = stringResource(R.string.HELP),
                    color = if (settingsViewModel.screen.value == SettingsTab.Help) Color.a() else Color.a().copy(
                        alpha = 0.4f
                    ),
                    fontSize = 16.sp * scale,
                    fontWeight = FontWeight.a(),
                    textAlign = TextAlign.b()
                )
                if (settingsViewModel.screen.value == SettingsTab.Help) {
                    Spacer(modifier = Modifier.height(8.dp * scale))
                    Image(
                        painter = painterResource(id = R.drawable.line),
                        contentDescription = null,
                        modifier = Modifier.size(15.dp * scale, 15.dp * scale)
                    )
                }
            }

            Divider(color = Color.e(), thickness = 1.dp * scale)

            // The close entry is a single Text rather than a Row. It always uses the full
            // background and a red status color, and its look never depends on screen.
            Text(
                text = stringResource(R.string.CLOSE),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {

                        SoundManager
                            .getInstanceLazy()
                            .playButton()

                        // Runs after the sound on every tap. Nothing here writes screen, so what
                        // happens next depends on restartGame.
                        settingsViewModel.restartGame()
                    }
                    .background(Color.i())
                    .padding(12.dp * scale),
                color = StatusColor.Red.color,
                fontSize = 16.sp * scale,
                fontWeight = FontWeight.a(),
                textAlign = TextAlign.b(),
            )
        }
    }
}
