/*
 * Shows a scrolling list of five label-and-number rows taken from the settings view model, then a
 * red pill-shaped button that clears those numbers. Each row pairs a localized label on the left
 * with a whole-number value on the right. Thin dividers separate the rows. Padding and font sizes
 * all pass through scaleLinear, so they are not fixed dp or sp values. The data path is one-way:
 * the rows read settingsViewModel values when the view composes, and the only write is the
 * button's call to resetRoundStats.
 */
package ui.settings.statistics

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
import app.settings.SettingsViewModel
import app.theme.AppColor
import app.ui.metrics.scaleLinear
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R

@Composable
fun SettingsStatisticsLocalView(
    appViewModel: AppViewModel,
    settingsViewModel: SettingsViewModel
) {

    // The same black is used for every label and value, so changing it here recolors all ten texts
    // at once.
    val textColor = Color.Black
    // Gray at 30 percent opacity keeps the 1 dp dividers faint against the background.
    val dividerColor = Color.Gray.copy(alpha = 0.3f)

    // fillMaxSize plus verticalScroll lets the rows and the button scroll when they are taller
    // than the screen. rememberScrollState keeps the scroll position across recompositions.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // First row: Number of Games
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleLinear(16).dp,
                    top = scaleLinear(20).dp,
                    end = scaleLinear(16).dp,
                    bottom = scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In each row, SpaceBetween pushes this label to the start edge and the value to the
            // end edge. The inner padding of scaleLinear(16) on the sides and scaleLinear(20)
            // above and below sets the row height.
            Text(
                text = stringResource(id = R.string.STATS_NB_GAMES),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Medium
            )
            // toInt truncates toward zero, so a stored 12.9 is shown as "12". The value is read
            // when this composes, so the text reflects whatever roundWins holds at that moment.
            Text(
                text = settingsViewModel.roundWins.value.toInt().toString(),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Bold
            )
        }
        // A divider follows each of the first four rows only. The fifth row runs straight into the
        // reset button with no line between them.
        Divider(color = dividerColor, thickness = 1.dp)

        // Second row: Number of Games Won
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleLinear(16).dp,
                    top = scaleLinear(20).dp,
                    end = scaleLinear(16).dp,
                    bottom = scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.STATS_NB_GAMES_WON),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Medium
            )
            // The value goes through Float before truncation, so 0.75 becomes 0.75f and then shows
            // as "0", and 3.6 shows as "3". Any fractional part is always dropped.
            Text(
                text = settingsViewModel.roundRatio.value.toFloat().toInt().toString(),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Bold
            )
        }
        Divider(color = dividerColor, thickness = 1.dp)

        // Third row: Number of Deals
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleLinear(16).dp,
                    top = scaleLinear(20).dp,
                    end = scaleLinear(16).dp,
                    bottom = scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.STATS_NB_DEALS),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Medium
            )
            // roundPoints is shown the same way as the other values, as truncated whole numbers,
            // for example 40.2 becomes "40".
            Text(
                text = settingsViewModel.roundPoints.value.toInt().toString(),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Bold
            )
        }
        Divider(color = dividerColor, thickness = 1.dp)

        // Fourth row: Number of Capots
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleLinear(16).dp,
                    top = scaleLinear(20).dp,
                    end = scaleLinear(16).dp,
                    bottom = scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.STATS_NB_CAPOT),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Medium
            )
            // roundBids follows the same toInt truncation, so only its whole part is displayed.
            Text(
                text = settingsViewModel.roundBids.value.toInt().toString(),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Bold
            )
        }
        Divider(color = dividerColor, thickness = 1.dp)

        // Fifth row: Average Score
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = scaleLinear(16).dp,
                    top = scaleLinear(20).dp,
                    end = scaleLinear(16).dp,
                    bottom = scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(id = R.string.STATS_SCORE_AV),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Medium
            )
            // roundTricks is also truncated with toInt, so a fractional value such as 85.5 is
            // displayed as "85".
            Text(
                text = settingsViewModel.roundTricks.value.toInt().toString(),
                color = textColor,
                fontSize = scaleLinear(16).sp,
                fontWeight = FontWeight.Bold
            )
        }

        // Reset Scores button
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The clip to CircleShape is applied before the Surface paints its red background.
            // This rounds the ends of the button into a pill around the text. The outer Row
            // centers it horizontally.
            Surface(
                modifier = Modifier
                    .padding(top = scaleLinear(20).dp, bottom = scaleLinear(20).dp)
                    .clip(CircleShape),
                color = AppColor.Red.color
            ) {
                // clickable comes before padding in the modifier chain, so the tappable area
                // includes the scaleLinear(8) padding, not just the glyphs.
                Text(
                    text = stringResource(id = R.string.STAT_RESET),
                    modifier = Modifier
                        .clickable {
                            // The button sound plays first, then the stats are reset. If
                            // resetRoundStats fails, the sound has already played.
                            SoundManager.getInstanceLazy().playButton()
                            // This is the only place in this view that changes the statistics. The
                            // rows above show new numbers only once the view composes again.
                            settingsViewModel.resetRoundStats()
                        }
                        .padding(scaleLinear(8).dp),
                    color = Color.Red,
                    fontSize = scaleLinear(16).sp,
                    fontWeight = FontWeight.Black
                )
            }
        }
    }
}
