/*
 * Shows the results of the finished deal as a dimmed full-screen overlay holding a black card. On
 * entering composition it logs a screen view and asks the view model to build the deal results. On
 * leaving composition it resets the view model. The card has one row per result entry: both side
 * names in their colors, a gauge of the entry's score against the current rule's target score, and
 * for each side its rank after the entry's rank variation. An outcome line above the rows depends
 * only on the first entry. Tapping the overlay outside the card or the close icon reports the
 * close through onEndScoreClosed, and a remembered flag lets that happen only once each time the
 * view is shown.
 */
package app.score

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ads.Analytics
import app.gauge.GaugeView
import app.jallalor.ai.TargetScoreRule
import app.core.ColorPalette
import app.ui.metrics.scaleLinear
import app.multiplayer.Game
import com.velteno.jallalor.R
import kotlin.math.max

/**
 * The view model defaults to the one viewModel() supplies for the current owner, so
 * buildDealResults, reset and onEndScoreClosed all act on the same instance that supplies results.
 */
@Composable
fun ScoreView(
    viewModel: EndScoreViewModel = viewModel()
) {
    // Starts true and is only ever set to false. It is read only as the enabled flag of the two
    // close click handlers, so it blocks a second onEndScoreClosed call from a double tap or a tap
    // on the other target. It does not hide the view itself. Because it is remembered, a fresh
    // composition of the view starts it at true again.
    val showDialog = remember { mutableStateOf(true) }

    // The key is a constant, so recompositions caused by results changing do not rerun this block.
    // The screen view is logged before the results are built.
    DisposableEffect(true) {
        Analytics.logScreenView("end_score_view", "TordeDorView")

        // Runs on every entry into composition, so a reopened view shows the current deal's
        // results; leaving clears them.
        viewModel.buildDealResults()
        // reset runs when ScoreView leaves composition, whatever removed it. Closing through a tap
        // only notifies the view model and does not dispose the view directly.
        onDispose {
            viewModel.reset()
        }
    }

    // Dimmed overlay; a tap anywhere closes the view once
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .clickable(enabled = showDialog.value) {
                // The flag is cleared before the view model is notified. This disables both close
                // targets, so even if onEndScoreClosed triggers a recomposition, another tap
                // cannot call it again.
                showDialog.value = false
                viewModel.onEndScoreClosed()
            },
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        // Box lets the card be centered with align inside the full-size overlay surface.
        Box {
            // The card takes taps with an empty click handler, so taps on it do not reach the
            // overlay's handler. Only the close icon closes the view from inside the card.
            Surface(
                modifier = Modifier
                    .width(550.scaleLinear().dp)
                    .height(230.scaleLinear().dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {},
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // Close button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Sits at the top end of the card. The negative x offset and positive y offset
                    // move it 6 scaled units inward from the corner. It shares the showDialog gate
                    // with the overlay, so whichever target is tapped first is the only one that
                    // reports the close.
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(30.scaleLinear().dp, 30.scaleLinear().dp)
                            .offset(x = -6.scaleLinear().dp, y = 6.scaleLinear().dp)
                            .clickable(enabled = showDialog.value) {
                                // Same order as the overlay handler: disable both targets first,
                                // then notify the view model.
                                showDialog.value = false
                                viewModel.onEndScoreClosed()
                            }
                    )
                }

                // Fills the card and centers the title, outcome line and entry rows vertically.
                // The close row above takes no height away from it, so with enough entries the
                // rows may overlap the close icon.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Title
                    Text(
                        text = stringResource(id = R.string.MULTI_GAME_RESULT),
                        color = Color.White,
                        fontSize = 20.scaleLinear().sp,
                        fontWeight = FontWeight.Bold
                    )

                    // Every size and font size in the card goes through scaleLinear before the dp
                    // or sp unit is applied.
                    Spacer(modifier = Modifier.height(2.scaleLinear().dp))

                    // Outcome line, taken from the first entry: 2 means a win, 1 a draw
                    if (viewModel.results.value.isNotEmpty()) {
                        // Only the first entry's rankVariation decides the line. Zero, negative
                        // values and anything above 2 show no outcome line, and the following
                        // spacer still applies. The names are joined as "name1 / name2", so with
                        // names A and B the format argument is "A / B".
                        if (viewModel.results.value[0].rankVariation == 2) {
                            Text(
                                text = stringResource(
                                    R.string.GAME_RESULT,
                                    viewModel.results.value[0].username1 + " / " + viewModel.results.value[0].username2
                                ),
                                color = Color.White,
                                fontSize = 14.scaleLinear().sp,
                                fontWeight = FontWeight.Normal
                            )
                        } else if (viewModel.results.value[0].rankVariation == 1) {
                            Text(
                                text = stringResource(R.string.GAME_RESULT_DRAW),
                                color = Color.White,
                                fontSize = 14.scaleLinear().sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }

                    // With an empty results list, only the title, these spacers and no rows are
                    // shown.
                    Spacer(modifier = Modifier.height(20.scaleLinear().dp))

                    // One row is drawn per entry, in list order. Each row is followed by a 12-unit
                    // spacer, including the last one.
                    for (entry in viewModel.results.value) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Names of both sides
                            Column(modifier = Modifier.width(120.scaleLinear().dp)) {
                                // Each name is capped at one line inside the 120-unit column, so
                                // long names are cut rather than wrapping and pushing the gauge.
                                Text(
                                    text = entry.username1,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = ColorPalette.colorOf(entry.usernameColor1),
                                    fontSize = 18.scaleLinear().sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1
                                )
                                Text(
                                    text = entry.username2,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = ColorPalette.colorOf(entry.usernameColor2),
                                    fontSize = 18.scaleLinear().sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center,
                                    maxLines = 1
                                )
                            }

                            // The gauge is drawn with the entry's score, the rule's target score
                            // and the entry's own color at 250 by 30 scaled units.
                            Spacer(modifier = Modifier.width(8.scaleLinear().dp))

                            // The cast requires the current game's rule to be a TargetScoreRule. Any
                            // other rule, or null, throws here while rendering.
                            GaugeView(
                                entry.score,
                                (Game.instance.currentRule as TargetScoreRule).targetScore,
                                entry.color.color,
                                Modifier.size(250.scaleLinear().dp, 30.scaleLinear().dp)
                            )

                            Spacer(modifier = Modifier.width(8.scaleLinear().dp))

                            // Fills whatever width is left after the names column, the gauge and
                            // the spacers.
                            Column(modifier = Modifier.fillMaxWidth()) {
                                // Score and reward of the first side
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_trophy),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.scaleLinear().dp, 16.scaleLinear().dp)
                                    )
                                    Spacer(modifier = Modifier.width(4.scaleLinear().dp))
                                    // The shown rank is rank1 plus the variation, floored at zero.
                                    // For example, rank1 12 with +2 shows 12+2=14. Rank1 1 with -3
                                    // shows max(0, -2) = 0.
                                    Text(
                                        text = max(0, entry.rank1 + entry.rankVariation).toString(),
                                        color = Color.White,
                                        fontSize = 18.scaleLinear().sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.End,
                                        maxLines = 1
                                    )
                                    Spacer(modifier = Modifier.width(4.scaleLinear().dp))
                                    // A positive variation gets an explicit plus sign. Zero shows
                                    // "(0)", and a negative value already carries its minus sign,
                                    // so -3 shows "(-3)".
                                    Text(
                                        text = if (entry.rankVariation > 0) "(+${entry.rankVariation})" else "(${entry.rankVariation})",
                                        color = Color.White,
                                        fontSize = 18.scaleLinear().sp,
                                        fontWeight = FontWeight.Normal,
                                        textAlign = TextAlign.End,
                                        maxLines = 1
                                    )
                                    // The coin icon appears only for a gain. A variation of 2
                                    // picks ic_coins_02, and 1 or any other positive value picks
                                    // ic_coins_01.
                                    if (entry.rankVariation > 0) {
                                        Spacer(modifier = Modifier.width(4.scaleLinear().dp))
                                        Image(
                                            painter = painterResource(
                                                id = if (entry.rankVariation == 2) R.drawable.ic_coins_02 else R.drawable.ic_coins_01
                                            ),
                                            contentDescription = null,
                                            modifier = Modifier.size(30.scaleLinear().dp, 30.scaleLinear().dp)
                                        )
                                    }
                                }

                                // Score and reward of the second side
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // This row mirrors the first side's row, built from rank2
                                    // instead of rank1.
                                    Image(
                                        painter = painterResource(id = R.drawable.ic_trophy),
                                        contentDescription = null,
                                        modifier = Modifier.size(16.scaleLinear().dp, 16.scaleLinear().dp)
                                    )
                                    Spacer(modifier = Modifier.width(4.scaleLinear().dp))
                                    // The second side gets the same entry.rankVariation as the first,
                                    // with the same zero floor.
                                    Text(
                                        text = max(0, entry.rank2 + entry.rankVariation).toString(),
                                        color = Color.White,
                                        fontSize = 18.scaleLinear().sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.End,
                                        maxLines = 1
                                    )
                                    Spacer(modifier = Modifier.width(4.scaleLinear().dp))
                                    // The delta text is the same as in the first side's row, so
                                    // both sides always show the same variation.
                                    Text(
                                        text = if (entry.rankVariation > 0) "(+${entry.rankVariation})" else "(${entry.rankVariation})",
                                        color = Color.White,
                                        fontSize = 18.scaleLinear().sp,
                                        fontWeight = FontWeight.Normal,
                                        textAlign = TextAlign.End,
                                        maxLines = 1
                                    )
                                    // Same coin rule as the first side, so both sides show the
                                    // same icon or none.
                                    if (entry.rankVariation > 0) {
                                        Spacer(modifier = Modifier.width(4.scaleLinear().dp))
                                        Image(
                                            painter = painterResource(
                                                id = if (entry.rankVariation == 2) R.drawable.ic_coins_02 else R.drawable.ic_coins_01
                                            ),
                                            contentDescription = null,
                                            modifier = Modifier.size(30.scaleLinear().dp, 30.scaleLinear().dp)
                                        )
                                    }
                                }
                            }
                        }

                        // Separates consecutive entry rows and also adds space below the last one
                        // inside the centered column.
                        Spacer(modifier = Modifier.height(12.scaleLinear().dp))
                    }
                }
            }
        }
    }
}
