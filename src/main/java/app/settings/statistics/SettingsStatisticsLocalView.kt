/*
 * Draws a scrollable statistics screen with five rows, each pairing a localized label with a
 * number read from settingsViewModel, separated by thin dividers, and then a round red reset
 * button. Every value is read from the view model during composition, so the screen shows only
 * what the view model holds at that moment. Apart from its scroll position, the screen keeps no
 * state of its own. Pressing reset plays the button sound through SoundManager and then calls
 * settingsViewModel.resetRoundStats(), which is the only way this screen changes any data.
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

@Composable
fun RenderStatistics(
    appViewModel: AppViewModel,
    settingsViewModel: SettingsViewModel
) {
    // rememberScrollState keeps the scroll offset across recompositions. verticalScroll lets the
    // rows and the reset button scroll when they are taller than the screen, so they are not cut
    // off.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Every stat row repeats the same layout: full width, scaled 16 horizontal and 20 vertical
        // padding, the label in the first Text and the value in the second. Changing the style of
        // one row means editing all five copies.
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
            // The label comes from a string resource, so it follows the device language. The value
            // Text after it differs from the label only in font weight.
            Text(
                text = stringResource(R.string.STATS_NB_GAMES),
                color = Color.Black,
                fontWeight = FontWeight.Normal,
                fontSize = scaleSize(16).sp
            )
            // The value is rendered through toInt().toString(), so only an integer is shown, with
            // no grouping separators or units.
            Text(
                text = settingsViewModel.roundWins.value.toInt().toString(),
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                fontSize = scaleSize(16).sp
            )
        }
        // The divider colour is Color.Gray at 30 percent opacity. Its thickness is a fixed 1.dp and
        // is not passed through scaleSize like the paddings and font sizes, so it stays one
        // density pixel thin on every screen.
        Divider(color = Color.Gray.copy(alpha = 0.3f), thickness = 1.dp)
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
                color = Color.Black,
                fontWeight = FontWeight.Normal,
                fontSize = scaleSize(16).sp
            )
            // Converting to Float and then to Int truncates toward zero and drops any fractional
            // part. A stored 0.75 displays as 0, and 12.9 displays as 12.
            Text(
                text = settingsViewModel.roundRatio.value.toFloat().toInt().toString(),
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                fontSize = scaleSize(16).sp
            )
        }
        Divider(color = Color.Gray.copy(alpha = 0.3f), thickness = 1.dp)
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
                color = Color.Black,
                fontWeight = FontWeight.Normal,
                fontSize = scaleSize(16).sp
            )
            // The string template gives the same text as toString() in the rows above, which is
            // the integer part only.
            Text(
                text = "${settingsViewModel.roundPoints.value.toInt()}",
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                fontSize = scaleSize(16).sp
            )
        }
        Divider(color = Color.Gray.copy(alpha = 0.3f), thickness = 1.dp)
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
                color = Color.Black,
                fontWeight = FontWeight.Normal,
                fontSize = scaleSize(16).sp
            )
            Text(
                text = "${settingsViewModel.roundBids.value.toInt()}",
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                fontSize = scaleSize(16).sp
            )
        }
        Divider(color = Color.Gray.copy(alpha = 0.3f), thickness = 1.dp)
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
                color = Color.Black,
                fontWeight = FontWeight.Normal,
                fontSize = scaleSize(16).sp
            )
            Text(
                text = "${settingsViewModel.roundTricks.value.toInt()}",
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                fontSize = scaleSize(16).sp
            )
        }

        // No Divider comes before this row, so the reset button sits right below the last stat.
        // Only the Surface's 20 padding above and below separates them.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center
        ) {
            // Padding comes before clip in the chain, so the 20 vertical margin lies outside the
            // clipped area. The red background is clipped to CircleShape around the button itself,
            // which gives a wider-than-tall button rounded pill ends.
            Surface(
                color = StatusColor.Red.color,
                modifier = Modifier
                    .padding(
                        top = scaleSize(20).dp,
                        bottom = scaleSize(20).dp
                    )
                    .clip(CircleShape)
            ) {
                // clickable comes before the 8 padding in the modifier chain, so that padding is
                // part of the touch target, while the Surface's outer 20 margin is not. On a
                // single click the sound plays first and the reset follows.
                Text(
                    text = stringResource(R.string.STAT_RESET),
                    color = Color.White,
                    fontWeight = FontWeight.Black,
                    fontSize = scaleSize(16).sp,
                    modifier = Modifier.clickable(
                        onClick = {
                            // Click sound, then clear the locally stored statistics
                            SoundManager.instance.playButton()
                            settingsViewModel.resetRoundStats()
                        }
                    ).padding(scaleSize(8).dp)
                )
            }
        }
    }
}
