/*
 * Draws a vertical menu with three tabs (Options, Statistics, Help) and a close entry, inside a
 * surface whose end corners are rounded. Each tab row plays the button sound on click and writes
 * its own tab into settingsViewModel.selectedTab. Every row reads that same value to choose its
 * background alpha, its label alpha and whether it shows the arrow icon, so exactly one tab looks
 * selected at a time. All sizes are multiplied by a scale read from ScreenScale. The close entry
 * plays the sound and then calls settingsViewModel.reloadApp.
 */
package app.settings.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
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
import com.velteno.jallalor.R
import app.nav.AppViewModel
import ui.theme.StatusColor
import app.core.ScreenScale

@Composable
fun SettingsSections(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {
    // The scale is read once and kept for as long as this composable stays in the composition, so
    // a later change in ScreenScale is not picked up here. Every dp and sp below is multiplied by
    // it: at scale 1.5, padding becomes 18dp, the label 24sp and the icon 22.5dp square.
    val scale = remember {
        ScreenScale.instance.scale
    }

    // Only the top-end and bottom-end corners are rounded, each by 10 percent of the shape's
    // smaller side. The start corners stay square.
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(
            topEndPercent = 10,
            bottomEndPercent = 10
        ),
        color = Color.LightGray,
        elevation = 0.dp
    ) {
        // Children are stacked in a fixed order: Options, divider, Statistics, divider, Help,
        // divider, close.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.End
        ) {
            // Options
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The sound plays before the tab is written, and both happen in the same
                        // click handler.
                        SoundManager
                            .instance
                            .playButton()
                        // This single assignment decides the look of all three rows, because each
                        // row compares selectedTab.value with its own tab when it picks its colors
                        // and icon.
                        settingsViewModel
                            .selectedTab
                            .value = SettingsViewModel.SettingsTab.Options
                    }
                    .background(
                        color = if (settingsViewModel.selectedTab.value ==
                            SettingsViewModel.SettingsTab.Options
                        ) {
                            // The selected row gets the full background color. Unselected rows use
                            // the same color at 0.9 alpha, so the difference between them is
                            // slight.
                            Color.White
                        } else {
                            Color.White.copy(alpha = 0.9f)
                        }
                    )
                    .padding(
                        all = (12 * scale).dp
                    ),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.SETTINGS),
                    color = if (settingsViewModel
                            .selectedTab
                            .value == SettingsViewModel.SettingsTab.Options) {
                        // The label of an unselected tab keeps the same color but drops to 40
                        // percent alpha. This is the main visual cue for which tab is active.
                        Color.Black
                    } else {
                        Color.Black.copy(alpha = 0.4f)
                    },
                    fontSize = (16 * scale).sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )

                // Only the selected row adds the spacer and the arrow. At scale 1 this makes its
                // content 8 + 15 = 23dp wider than the content of the other rows.
                if (settingsViewModel
                        .selectedTab
                        .value == SettingsViewModel.SettingsTab.Options) {
                    Spacer(modifier = Modifier.width((8 * scale).dp))
                    // With a null contentDescription, accessibility services treat the arrow as
                    // decorative. The selected state is shown only by color and this icon.
                    Image(
                        painter = painterResource(R.drawable.ic_right),
                        contentDescription = null,
                        modifier = Modifier.size((15 * scale).dp, (15 * scale).dp)
                    )
                }
            }

            // The divider thickness also scales, so at scale 2 it is 2dp thick.
            Divider(color = Color.Gray, thickness = (1 * scale).dp)

            // Stats
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // The Statistics row repeats the Options pattern. Only the tab value it
                        // writes and compares against differs.
                        SoundManager
                            .instance
                            .playButton()
                        // Writing Statistics here removes the highlight and arrow from whichever
                        // row was selected before.
                        settingsViewModel
                            .selectedTab
                            .value = SettingsViewModel.SettingsTab.Statistics
                        settingsViewModel.loadStats()
                    }
                    .background(
                        color = if (settingsViewModel
                                .selectedTab
                                .value == SettingsViewModel.SettingsTab.Statistics
                        ) {
                            Color.White
                        } else {
                            Color.White.copy(alpha = 0.9f)
                        }
                    )
                    .padding(
                        all = (12 * scale).dp
                    ),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.STATS),
                    color = if (settingsViewModel
                            .selectedTab
                            .value == SettingsViewModel.SettingsTab.Statistics) {
                        Color.Black
                    } else {
                        Color.Black.copy(alpha = 0.4f)
                    },
                    fontSize = (16 * scale).sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )

                // The arrow appears here only while Statistics is the selected tab.
                if (settingsViewModel
                        .selectedTab
                        .value == SettingsViewModel.SettingsTab.Statistics) {
                    Spacer(modifier = Modifier.width((8 * scale).dp))
                    Image(
                        painter = painterResource(R.drawable.ic_right),
                        contentDescription = null,
                        modifier = Modifier.size((15 * scale).dp, (15 * scale).dp)
                    )
                }
            }

            Divider(color = Color.Gray, thickness = (1 * scale).dp)

            // The Help row follows the same pattern, with its padding written inline.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        SoundManager
                            .instance
                            .playButton()
                        // Writing Help here moves the highlight and arrow to this row.
                        settingsViewModel
                            .selectedTab
                            .value = SettingsViewModel.SettingsTab.Help
                    }
                    .background(
                        color = if (settingsViewModel
                                .selectedTab
                                .value == SettingsViewModel.SettingsTab.Help
                        ) {
                            Color.White
                        } else {
                            Color.White.copy(alpha = 0.9f)
                        }
                    )
                    .padding(all = (12 * scale).dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.HELP),
                    color = if (settingsViewModel
                            .selectedTab
                            .value == SettingsViewModel.SettingsTab.Help) {
                        Color.Black
                    } else {
                        Color.Black.copy(alpha = 0.4f)
                    },
                    fontSize = (16 * scale).sp,
                    fontWeight = FontWeight.Black,
                    textAlign = TextAlign.Center
                )

                // The same one-line check decides whether Help shows the arrow.
                if (settingsViewModel.selectedTab.value == SettingsViewModel.SettingsTab.Help) {
                    Spacer(modifier = Modifier.width((8 * scale).dp))
                    Image(
                        painter = painterResource(R.drawable.ic_right),
                        contentDescription = null,
                        modifier = Modifier.size((15 * scale).dp, (15 * scale).dp)
                    )
                }
            }

            Divider(color = Color.Gray, thickness = (1 * scale).dp)

            // The close entry is a single Text rather than a Row, and it has no selected state.
            // Its background is always the full color, and its label always uses StatusColor.Red.
            Text(
                text = stringResource(R.string.CLOSE),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        SoundManager
                            .instance
                            .playButton()
                        // reloadApp is called right after the sound, and selectedTab is left
                        // unchanged.
                        settingsViewModel.reloadApp()
                    }
                    .background(Color.White)
                    .padding(all = (12 * scale).dp),
                color = StatusColor.Red.color,
                fontSize = (16 * scale).sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )
        }
    }
}
