/*
 * Shows a modal score overlay: a dimmed full-screen backdrop with a centred black panel that lists
 * one row per entry in the view model's rows. Each row shows two coloured player names, a gauge
 * filled toward the current rule's target score, and a gain label. On entering composition the
 * view logs a screen view and asks the view model to build its rows, and it clears them again when
 * it leaves. Tapping the backdrop or the close icon turns off a local flag that disables both tap
 * targets, then asks the view model to close the view.
 */
package app.score

import app.ads.Analytics
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.velteno.jallalor.R
import app.gauge.GaugeView
import app.ui.metrics.scaleLinear
import app.multiplayer.Game
import app.jallalor.ai.TargetScoreRule
import app.core.ColorPalette

/**
 * The view model defaults to the instance from viewModel(), so the rows it builds are held by the
 * current view model owner.
 */
@Composable
fun GameScoreView(suitScores: ScoreViewModel = viewModel()) {

    // Remembered so the flag survives recomposition; it only switches the two click handlers off
    // and does not hide anything itself.
    val showScore = remember { mutableStateOf(true) }

    // The constant key makes the effect run once per entry into composition, after the first
    // frame, so that frame draws whatever rows already holds, possibly none.
    DisposableEffect(true) {

        Analytics.logScreenView(
            name = "score_view",
            className = "GameScoreView"
        )

        suitScores.buildRows()

        onDispose {
            // Emptying the rows here means the next time the view is shown, it starts from a fresh
            // buildRows call instead of stale data.
            suitScores.clearRows()
        }
    }

    // Setting the flag first disables both click targets once recomposed, so later taps do not
    // call closeScoreView again.
    fun dismiss() {
        showScore.value = false
        suitScores.closeScoreView()
    }

    // The whole 40% black backdrop is a tap target for dismissing the view.
    Surface(modifier = Modifier
        .fillMaxSize()
        .clickable(enabled = showScore.value, onClick = {
            dismiss()
        }),
        color = Color.Black.copy(alpha = 0.4f)
    ) {

        Box {

            // Sizes pass through scaleLinear so the 482 by 200 panel keeps its proportions across
            // screens.
            Surface(
                modifier = Modifier
                    .width(482.scaleLinear().dp)
                    .height(200.scaleLinear().dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // top row
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Offset by -6 and 6 scaled units, the icon sits inside the panel's top-right
                    // corner; it has no content description.
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.scaleLinear().dp, 30.scaleLinear().dp)
                            .offset(-6.scaleLinear().dp, 6.scaleLinear().dp)
                            .clickable(enabled = showScore.value, onClick = {
                                dismiss()
                            })
                    )
                }

                // Placed as a sibling of the close-icon row inside the panel, so the icon overlays
                // this centred column rather than pushing it down.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // title
                    if (Game.instance.state.isOnline()) {
                        Text(
                            stringResource(R.string.MULTI_GAME_RESULT),
                            color = Color.White,
                            fontSize = 20.scaleLinear().sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(2.scaleLinear().dp))
                        // Guards the index-0 reads below; with no rows, only the title is shown.
                        if (suitScores.rows.value.isNotEmpty()) {
                            // outcome 2 shows the teams' result, 1 a draw
                            if (suitScores.rows.value[0].rankVariation == 2) {
                                // The result string is formatted with the first row's two names
                                // joined by " / ". Any rankVariation other than 2 or 1 shows no
                                // outcome line.
                                Text(stringResource(R.string.GAME_RESULT,
                                    suitScores.rows.value[0].username1 + " / " + suitScores.rows.value[0].username2),
                                    color = Color.White, fontSize = 14.scaleLinear().sp, fontWeight = FontWeight.Medium)
                            } else if (suitScores.rows.value[0].rankVariation == 1) {
                                Text(stringResource(R.string.GAME_RESULT_DRAW),
                                    color = Color.White, fontSize = 14.scaleLinear().sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    } else {
                        // The rule must be a TargetScoreRule here; the cast throws otherwise.
                        val targetScoreRules = Game.instance.currentRule as TargetScoreRule
                        // The title is formatted with the rule's target score.
                        Text(
                            stringResource(
                                R.string.TEAM_SCORE_TITLE, targetScoreRules.targetScore
                            ),
                            color = Color.White,
                            fontSize = 17.scaleLinear().sp,
                            fontWeight = FontWeight.Medium
                        )
                    }

                    Spacer(modifier = Modifier.height(40.scaleLinear().dp))

                    // Rows appear in list order, and each row is followed by a 12-unit gap.
                    for (data in suitScores.rows.value) {

                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The fixed 120-unit width with one line per name keeps every gauge
                            // starting at the same x position.
                            Column(modifier = Modifier.width(120.scaleLinear().dp)) {
                                Text(
                                    data.username1,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = ColorPalette.colorOf(data.usernameColor1),
                                    fontSize = 18.scaleLinear().sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1
                                )
                                Text(
                                    data.username2,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = ColorPalette.colorOf(data.usernameColor2),
                                    fontSize = 18.scaleLinear().sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1
                                )
                            }
                            Spacer(modifier = Modifier.width(8.scaleLinear().dp))

                            // This cast sits outside the online check, so any non-empty row list
                            // also requires a TargetScoreRule in online games.
                            val rt = Game.instance.currentRule as TargetScoreRule
                            // The gauge is given the rule's target score, not a per-row value, so
                            // every row uses the same target.
                            GaugeView(data.score, rt.targetScore, data.color.color,
                                modifier = Modifier.size(270.scaleLinear().dp, 30.scaleLinear().dp))

                            // The gain label always takes 90 units. For example, variation 5 shows
                            // "+5", while variation 0 renders "+0" at zero alpha, which keeps the
                            // gauges aligned across rows.
                            Spacer(modifier = Modifier.width(8.scaleLinear().dp))
                            // kept in place but hidden when there is no gain
                            Text(
                                "+${data.variation}",
                                modifier = Modifier
                                    .width(90.scaleLinear().dp)
                                    .alpha(if (data.variation > 0) 1.0f else 0.0f),
                                color = Color.White,
                                fontSize = 20.scaleLinear().sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.End
                            )
                        }

                        Spacer(modifier = Modifier.height(12.scaleLinear().dp))
                    }
                }
            }
        }
    }
}
