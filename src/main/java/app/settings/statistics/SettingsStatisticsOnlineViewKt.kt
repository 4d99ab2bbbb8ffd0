/*
 * Renders a vertically scrolling screen of five label-and-value rows read from the settings view
 * model, followed by a centered red reset button. Each row pairs a localized label at the start
 * with a bold whole number at the end, and thin gray dividers separate the rows. The composable
 * keeps no state of its own beyond the scroll position, so every number shown comes from the view
 * model when it composes. The button plays a sound and then hands the clearing of the totals to
 * resetTotalStats. All paddings and font sizes pass through scaleSize before becoming dp or sp.
 */
package app.settings.statistics

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.display.scaleSize
import app.nav.AppViewModel
import app.settings.ui.SettingsViewModel
import com.velteno.jallalor.R
import ui.theme.StatusColor

/**
 * Must be called from inside a composition. Its only effects beyond drawing are the button sound
 * and the reset call made when the button is tapped.
 */
@Composable
fun SettingsStatisticsOnlineView(
    appViewModel: AppViewModel,
    settingsViewModel: SettingsViewModel
) {
    // fillMaxSize with verticalScroll lets the rows scroll when the scaled text and padding grow
    // taller than the screen. rememberScrollState keeps the scroll offset across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
    ) {
        // SpaceBetween pushes the label to the start edge and the value to the end edge, with 16
        // scaled units of horizontal padding and 20 of vertical padding. The four rows below
        // repeat this layout exactly, so a spacing change must be made in all five.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleSize(16).dp,
                    top = scaleSize(20).dp,
                    end = scaleSize(16).dp,
                    bottom = scaleSize(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_NB_GAMES),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Normal
            )
            // toInt drops any fractional part before display, so a value of 2.9 shows as 2 and
            // -2.9 as -2. The same conversion applies to every value row below.
            Text(
                text = settingsViewModel.totalWins.value.toInt().toString(),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
        // A 1 dp gray line at 30 percent alpha marks the boundary between rows. Dividers appear
        // only between rows, never after the last one.
        Divider(
            color = Color.Gray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleSize(16).dp,
                    top = scaleSize(20).dp,
                    end = scaleSize(16).dp,
                    bottom = scaleSize(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_NB_GAMES_WON),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Normal
            )
            Text(
                text = settingsViewModel.totalRatio.value.toInt().toString(),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
        Divider(
            color = Color.Gray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleSize(16).dp,
                    top = scaleSize(20).dp,
                    end = scaleSize(16).dp,
                    bottom = scaleSize(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_NB_DEALS),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Normal
            )
            Text(
                text = settingsViewModel.totalPoints.value.toInt().toString(),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
        Divider(
            color = Color.Gray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleSize(16).dp,
                    top = scaleSize(20).dp,
                    end = scaleSize(16).dp,
                    bottom = scaleSize(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_NB_CAPOT),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Normal
            )
            Text(
                text = settingsViewModel.totalBids.value.toInt().toString(),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
        Divider(
            color = Color.Gray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleSize(16).dp,
                    top = scaleSize(20).dp,
                    end = scaleSize(16).dp,
                    bottom = scaleSize(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_SCORE_AV),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Normal
            )
            // This is the last row, and no divider follows it, so the reset button sits directly
            // below.
            Text(
                text = settingsViewModel.totalTricks.value.toInt().toString(),
                fontSize = scaleSize(16).sp,
                color = Color.Black,
                fontWeight = FontWeight.Bold
            )
        }
        // Centered arrangement across the full width keeps the reset button in the horizontal
        // middle whatever the width of its translated text.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The modifier order matters here. padding comes before clip, so the 20-unit vertical
            // margin stays outside the clipped area, and the red background is cut to CircleShape.
            // On a label wider than it is tall, that shape gives fully rounded ends rather than a
            // circle.
            Surface(
                modifier = Modifier
                    .padding(
                        top = scaleSize(20).dp,
                        bottom = scaleSize(20).dp
                    )
                    .clip(CircleShape),
                color = StatusColor.Red.color
            ) {
                // clickable is applied before the 8-unit padding, so the padding is part of the
                // tap target and the whole red pill responds to touch, not just the text.
                Text(
                    text = stringResource(R.string.STAT_RESET),
                    modifier = Modifier
                        .clickable {
                            // Button sound, then clear the stored statistics
                            SoundManager.instance.playButton()
                            // This composable caches none of the totals, so the rows show the
                            // reset only through the values the view model holds afterwards.
                            settingsViewModel.resetTotalStats()
                        }
                        .padding(scaleSize(8).dp),
                    fontSize = scaleSize(16).sp,
                    color = Color.White,
                    fontWeight = FontWeight.Black
                )
            }
        }

    }
}
