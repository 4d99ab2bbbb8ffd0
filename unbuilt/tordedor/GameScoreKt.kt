/*
 * Shows a modal score overlay: a dimmed full-screen layer with a centred black card that lists
 * each scoring pair's names, a gauge of progress toward the target score, and the latest gain. The
 * rows come from the view model's scores state. The deal and the current rule are read from the
 * GameController singleton on every composition. A DisposableEffect reports the screen view and
 * calls onShown when the overlay enters composition, and calls onHidden when it leaves. Tapping
 * the backdrop or the close icon clears a local flag and calls dismiss, after which both click
 * targets are disabled.
 */
package tordedor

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
import app.gauge.GaugeView
import app.jallalor.state.ScoreGameRule
import app.ui.metrics.DimensionUtils
import app.ui.colors.UsernameColors
import app.ads.ScreenTracker
import jallalor.game.GameController
import com.velteno.jallalor.R

@Composable
fun GameScoreView(viewModel: CardUtils = viewModel()) {
    // One-shot guard shared by both click handlers. remember keeps it across recompositions, so
    // once it is false, later taps on either target no longer call dismiss while this view stays
    // composed.
    val showContent = remember { mutableStateOf(true) }
    // The key is the constant true, so this effect runs once when the view enters composition and
    // its onDispose runs once when it leaves. Recompositions neither log the screen again nor
    // repeat onShown.
    DisposableEffect(true) {
        ScreenTracker.logScreenView("score_view", "GameScoreView")
        viewModel.onShown()

        onDispose {
            viewModel.onHidden()
        }
    }

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .clickable(enabled = showContent.value) {
                // The flag is cleared before dismiss so that the recomposition it triggers
                // disables this clickable and the close icon's.
                showContent.value = false
                viewModel.dismiss()
            },
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        Box {
            // The card is sized from base values of 482 by 200 passed through
            // DimensionUtils.scaleLinear, centred in the Box, and clipped to 10dp rounded corners.
            Surface(
                modifier = Modifier
                    .width(DimensionUtils.scaleLinear(482).dp)
                    .height(DimensionUtils.scaleLinear(200).dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // The Row and the Column below are both placed in the card Surface's content box,
                // so they overlap instead of stacking. The End arrangement pins the close icon to
                // the top-right corner.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The offset moves the icon 6 scaled units left and 6 down from the corner.
                    // Its handler mirrors the backdrop's, so either target dismisses only while
                    // showContent is still true.
                    Image(
                        painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(DimensionUtils.scaleLinear(30).dp, DimensionUtils.scaleLinear(30).dp)
                            .offset(
                                x = -DimensionUtils.scaleLinear(6).dp,
                                y = DimensionUtils.scaleLinear(6).dp
                            )
                            .clickable(enabled = showContent.value) {
                                showContent.value = false
                                viewModel.dismiss()
                            }
                    )
                }

                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Multi-game deals get a bold title plus a verdict taken from the first score
                    // entry. Any other deal gets a title that states the target score.
                    if (GameController.getInstance().getDeal().isMultiGame()) {
                        val text = stringResource(R.string.MULTI_GAME_RESULT)
                        Text(
                            text,
                            color = Color.White,
                            fontSize = DimensionUtils.scaleLinear(20).sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(DimensionUtils.scaleLinear(2).dp))

                        // With an empty scores list, only the title is shown and no verdict line
                        // appears.
                        if (viewModel.scores.value.isNotEmpty()) {
                            val gameResult = viewModel.scores.value.get(0)
                            // result() of 2 names the first entry's pair as the winners, for
                            // example "firstName / secondName" in GAME_RESULT. A value of 1 shows
                            // the draw text. Any other value shows no verdict line.
                            if (gameResult.result() == 2) {
                                val text = stringResource(
                                    R.string.GAME_RESULT,
                                    gameResult.firstName() + " / " + gameResult.secondName()
                                )
                                Text(
                                    text,
                                    color = Color.White,
                                    fontSize = DimensionUtils.scaleLinear(14).sp,
                                    fontWeight = FontWeight.Normal
                                )
                            } else if (gameResult.result() == 1) {
                                val text = stringResource(
                                    R.string.GAME_RESULT_DRAW
                                )

                                Text(
                                    text,
                                    color = Color.White,
                                    fontSize = DimensionUtils.scaleLinear(14).sp,
                                    fontWeight = FontWeight.Normal
                                )
                            }

                        }

                    } else {
                        // This branch requires the current rule to be a ScoreGameRule, because the
                        // cast here is unconditional. The target score is formatted into
                        // TEAM_SCORE_TITLE.
                        val rule = GameController.getInstance().getCurrentRule() as ScoreGameRule
                        val text = stringResource(R.string.TEAM_SCORE_TITLE, rule.getTargetScore())
                        Text(
                            text,
                            color = Color.White,
                            fontSize = DimensionUtils.scaleLinear(17).sp,
                            fontWeight = FontWeight.Normal
                        )
                    }
                    // A fixed 40-unit gap separates the heading block from the score rows,
                    // whichever branch produced the heading.
                    Spacer(Modifier.height(DimensionUtils.scaleLinear(40).dp))

                    // Each entry is drawn as one row, in list order, with fixed widths: a 120-unit
                    // name column, a 270-unit gauge slot and a 90-unit gain label. The fixed
                    // widths keep the columns aligned across rows.
                    for (s in viewModel.scores.value) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(
                                modifier = Modifier.width(DimensionUtils.scaleLinear(120).dp)
                            ) {
                                // Both names are right-aligned against the gauge and cut to a
                                // single line. Each takes its colour from its own index through
                                // UsernameColors.
                                Text(
                                    s.firstName(),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = UsernameColors.colorOf(s.firstColorIndex()),
                                    fontSize = DimensionUtils.scaleLinear(18).sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.End,
                                    maxLines = 1
                                )
                                Text(
                                    s.secondName(),
                                    modifier = Modifier.fillMaxWidth(),
                                    color = UsernameColors.colorOf(s.secondColorIndex()),
                                    fontSize = DimensionUtils.scaleLinear(18).sp,
                                    fontWeight = FontWeight.SemiBold,
                                    textAlign = TextAlign.End,
                                    maxLines = 1
                                )
                            }
                            Spacer(Modifier.width(DimensionUtils.scaleLinear(8).dp))

                            // Unlike the heading branch, this uses as?, so a rule of another type
                            // yields null here instead of failing the cast.
                            val scoreRule = GameController.getInstance().getCurrentRule() as? ScoreGameRule
                            if (scoreRule != null) {
                                // The gauge shows the entry's total against the rule's target
                                // score, drawn in the colour of the entry's team.
                                GaugeView(
                                    current = s.total(),
                                    target = scoreRule.getTargetScore(),
                                    gaugeColor = s.team().color(),
                                    modifier = Modifier
                                        .size(DimensionUtils.scaleLinear(270).dp, DimensionUtils.scaleLinear(30).dp)
                                )
                            } else {
                                // A blank spacer of the gauge's exact size keeps the gain label in
                                // the same column when no score rule is active.
                                Spacer(Modifier.size(DimensionUtils.scaleLinear(270).dp, DimensionUtils.scaleLinear(30).dp))
                            }

                            Spacer(Modifier.width(DimensionUtils.scaleLinear(8).dp))
                            // Hidden but still taking its space when there is no gain
                            Text(
                                "+" + s.delta(),
                                modifier = Modifier
                                    .width(DimensionUtils.scaleLinear(90).dp)
                                    .alpha(if (s.delta() > 0) 1.0f else 0.0f),
                                color = Color.White,
                                fontSize = DimensionUtils.scaleLinear(20).sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Start
                            )
                        }

                        // A 12-unit gap follows every row, including the last one.
                        Spacer(Modifier.height(DimensionUtils.scaleLinear(12).dp))
                    }
                }
            }
        }
    }
}
