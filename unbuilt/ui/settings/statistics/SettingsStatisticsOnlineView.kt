/*
 * Builds a scrollable statistics screen with Jetpack Compose: five rows, each pairing a localized
 * label with a number read from settingsViewModel, followed by a red reset button. Data flows one
 * way from the view model into Text nodes. The only event, the button tap, plays a sound and then
 * calls settingsViewModel.resetTotalStats(). Sizes, paddings and font sizes pass through
 * DimensionUtils.scaleLinear before being turned into dp or sp.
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.settings.SettingsViewModel
import app.ui.theme.AppColor
import app.viewmodel.AppViewModel
import androidx.compose.ui.res.stringResource
import com.velteno.jallalor.R

/**
 * appViewModel is accepted but never read here; only settingsViewModel supplies the figures and
 * the reset action.
 */
@Composable
fun Content(appViewModel: AppViewModel, settingsViewModel: SettingsViewModel) {

    // Remembered across recompositions so the scroll offset is not lost when the screen redraws.
    val scrollState = rememberScrollState()
    // Only the bottom button row uses this width modifier; the stat rows build their own with
    // extra padding.
    val modifier = Modifier.fillMaxWidth()
    // The scroll modifier comes after fillMaxSize, so the column fills the screen and scrolls when
    // its content is taller.
    val scrollModifier = Modifier.fillMaxSize().verticalScroll(scrollState)

    Column(
        modifier = scrollModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Each stat row uses the same layout: scaled horizontal padding of 16 and vertical padding
        // of 20, with SpaceBetween pushing the label to the left edge and the value to the right.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    top = app.ui.metrics.DimensionUtils.scaleLinear(20).dp,
                    end = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    bottom = app.ui.metrics.DimensionUtils.scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label comes from a string resource, so its text follows the device locale.
            Text(
                text = stringResource(R.string.STATS_NB_GAMES),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Normal,
            )

            // The value is converted with toInt() and then toString(), so the row always shows a
            // whole number with no decimals.
            Text(
                text = settingsViewModel.totalWins.value.toInt().toString(),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            )
        }
        // A thin light-gray line at 30% alpha separates this row from the next; a divider sits
        // between each pair of stat rows but not after the last one.
        Divider(
            color = Color.LightGray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        // Second stat row, built with the same padding and arrangement as the first.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    top = app.ui.metrics.DimensionUtils.scaleLinear(20).dp,
                    end = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    bottom = app.ui.metrics.DimensionUtils.scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_NB_GAMES_WON),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Normal
            )

            // Converted with toInt() before display, like every other value on this screen.
            Text(
                text = settingsViewModel.totalRatio.value.toInt().toString(),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )

        }
        // Divider between the second and third rows.
        Divider(
            color = Color.LightGray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        // Third stat row, with the same layout as the others.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    top = app.ui.metrics.DimensionUtils.scaleLinear(20).dp,
                    end = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    bottom = app.ui.metrics.DimensionUtils.scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_NB_DEALS),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Normal
            )

            // Shown as a whole number through toInt().
            Text(
                text = settingsViewModel.totalPoints.value.toInt().toString(),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )

        }
        // Divider between the third and fourth rows.
        Divider(
            color = Color.LightGray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        // Fourth stat row, with the same layout as the others.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    top = app.ui.metrics.DimensionUtils.scaleLinear(20).dp,
                    end = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    bottom = app.ui.metrics.DimensionUtils.scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_NB_CAPOT),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Normal
            )

            // Shown as a whole number through toInt().
            Text(
                text = settingsViewModel.totalBids.value.toInt().toString(),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )

        }
        // Divider between the fourth and fifth rows; no divider follows the fifth row, so the
        // button row sits right after it.
        Divider(
            color = Color.LightGray.copy(alpha = 0.3f),
            thickness = 1.dp
        )
        // Fifth and last stat row, with the same layout as the others.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    top = app.ui.metrics.DimensionUtils.scaleLinear(20).dp,
                    end = app.ui.metrics.DimensionUtils.scaleLinear(16).dp,
                    bottom = app.ui.metrics.DimensionUtils.scaleLinear(20).dp
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.STATS_SCORE_AV),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Normal
            )

            // Shown as a whole number through toInt().
            Text(
                text = settingsViewModel.totalTricks.value.toInt().toString(),
                color = Color.Black,
                fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )
        }

        // Centers the reset button horizontally across the full width.
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Surface dun bouton
            Surface(
                modifier = Modifier
                    .padding(
                        top = app.ui.metrics.DimensionUtils.scaleLinear(20).dp,
                        bottom = app.ui.metrics.DimensionUtils.scaleLinear(20).dp
                    )
                    .clip(CircleShape),
                color = AppColor.Red.color
            ) {
                // In the Surface modifier, padding comes before clip, so the vertical spacing
                // stays outside the circular clip and the red background is drawn only inside it.
                Text(
                    text = stringResource(R.string.STAT_RESET),
                    modifier = Modifier
                        .clickable {
                            // The button sound plays before the reset call, so it is heard even if
                            // the reset takes time.
                            SoundManager.getInstanceLazy().playButton()
                            // Clears the totals held by the view model; whether the rows above
                            // update depends on how those values notify Compose.
                            settingsViewModel.resetTotalStats()
                        }
                        .padding(app.ui.metrics.DimensionUtils.scaleLinear(8).dp),
                    color = Color.White,
                    fontSize = app.ui.metrics.DimensionUtils.scaleLinear(16).sp,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Black
                )
            }
        }

    }
}
