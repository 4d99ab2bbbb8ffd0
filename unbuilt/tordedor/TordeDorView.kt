/*
 * Draws a modal score dialog: a dimmed full-screen backdrop holding a fixed-size black card that
 * lists one row per entry of the view model's scores. Each row stacks two colored player names, a
 * gauge of progress against the current rule's target score, and two zero-clamped totals followed
 * by a bonus suffix and, for positive bonuses, a badge. The view model hears onShown and onDispose
 * as the dialog enters and leaves composition. Both the backdrop and the close icon call onClose,
 * and one shared flag makes the two paths act as a single close.
 */
package tordedor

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
import colors.UsernameColors
import com.velteno.jallalor.R
import dimens.scaled
import jallalor.game.GameController
import app.gauge.GaugeView
import model.GameRule
import app.ads.ScreenTracker

/**
 * By default the view model comes from viewModel(), so the instance is scoped to the hosting
 * ViewModelStoreOwner and survives recomposition; callers may pass their own to share state with
 * other screens.
 */
@Composable
fun TordeDorView(
    viewModel: GameScoreViewModel = viewModel()
) {
    // This is a single-use close guard kept across recompositions by remember. It starts true, and
    // each close handler sets it to false before calling onClose, which disables both clickables.
    // A double tap, or a tap on the backdrop followed by one on the icon, therefore reaches
    // onClose only once while this composition lives.
    val showAction = remember { mutableStateOf(true) }

    // Report the screen when it appears and notify the view model on enter and leave
    DisposableEffect(true) {
        // The effect is keyed on the constant true, so its body runs once each time the view
        // enters composition and is not restarted by recomposition. Tracking and onShown therefore
        // fire once per appearance.
        ScreenTracker.track(
            screenName = "end_score_view",
            screenClass = "TordeDorView"
        )
        viewModel.onShown()
        // onDispose runs whenever the view leaves composition, whether or not the user closed it
        // through onClose. The view model must not assume onClose came first.
        onDispose {
            viewModel.onDispose()
        }
    }

    // Dimmed backdrop; tapping it closes the dialog
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .clickable(enabled = showAction.value) {
                // Clearing the flag first disables this clickable and the icon's clickable on the
                // next recomposition, even before onClose has had any effect.
                showAction.value = false
                viewModel.onClose()
            },
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        // The Box gives the card an align scope, so the fixed 550 by 230 card can be centered on
        // the full-screen backdrop.
        Box {
            // The inner surface takes taps with an empty click handler, so taps inside the card
            // do not reach the backdrop's close handler.
            Surface(
                modifier = Modifier
                    .width(scaled(550).dp)
                    .height(scaled(230).dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp))
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {},
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // Material Surface stacks its content like a Box. This row and the Column below
                // therefore overlap, with the close icon drawn at the top right over the centered
                // content instead of pushing it down.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The icon is offset by scaled(6) dp to the left and down from the card's
                    // top-right corner. Its tap uses the same guard and onClose path as the
                    // backdrop.
                    Image(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaled(30).dp, scaled(30).dp)
                            .offset(-scaled(6).dp, scaled(6).dp)
                            .clickable(enabled = showAction.value) {
                                showAction.value = false
                                viewModel.onClose()
                            }
                    )
                }
                // Because this column is vertically centered in the fixed-height card, the title,
                // headline and rows are centered as one block.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.MULTI_GAME_RESULT),
                        color = Color.White,
                        fontSize = scaled(20).sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(scaled(2).dp))
                    // The first entry decides the headline: 2 is a win, 1 a draw
                    if (viewModel.scores.value.isNotEmpty()) {
                        // Only the first entry's bonus values 2 and 1 produce a subtitle; any
                        // other value, such as 0 or -1, leaves it out, while the spacer below
                        // still keeps its gap. The win line fills GAME_RESULT with both names
                        // joined, so firstName X and secondName Y give the argument "X / Y".
                        if (viewModel.scores.value[0].bonus == 2) {
                            Text(
                                text = stringResource(
                                    R.string.GAME_RESULT,
                                    viewModel.scores.value[0].firstName + " / " + viewModel.scores.value[0].secondName
                                ),
                                color = Color.White,
                                fontSize = scaled(14).sp,
                                fontWeight = FontWeight.Normal
                            )
                        } else if (viewModel.scores.value[0].bonus == 1) {
                            Text(
                                text = stringResource(R.string.GAME_RESULT_DRAW),
                                color = Color.White,
                                fontSize = scaled(14).sp,
                                fontWeight = FontWeight.Normal
                            )
                        }
                    }
                    Spacer(modifier = Modifier.height(scaled(20).dp))
                    // Each score entry gets one row, in list order. An empty list draws no rows,
                    // leaving only the title, the spacers and the close icon.
                    for (item in viewModel.scores.value) {
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A fixed 120-wide name column with maxLines = 1 keeps long names on a
                            // single line, so every row keeps the same width and height.
                            Column(modifier = Modifier.width(scaled(120).dp)) {
                                Text(
                                    text = item.firstName,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = UsernameColors.colorOf(item.firstColor),
                                    fontSize = scaled(18).sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Start,
                                    maxLines = 1
                                )
                                Text(
                                    text = item.secondName,
                                    modifier = Modifier.fillMaxWidth(),
                                    color = UsernameColors.colorOf(item.secondColor),
                                    fontSize = scaled(18).sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Start,
                                    maxLines = 1
                                )
                            }
                            Spacer(modifier = Modifier.width(scaled(8).dp))
                            // The target score is read from the shared GameController for every
                            // row on each recomposition. The cast requires its rule to be a
                            // GameRule and throws ClassCastException otherwise.
                            GaugeView(
                                item.progress,
                                (GameController.getInstance().rule as GameRule).targetScore,
                                item.team.color,
                                Modifier.size(scaled(250).dp, scaled(30).dp)
                            )
                            Spacer(modifier = Modifier.width(scaled(8).dp))
                            // This column fills the width left after the names (120), the gauge
                            // (250) and two gaps (8 each), and holds two lines of totals.
                            Column(modifier = Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Image(
                                        painter = painterResource(2131231280),
                                        contentDescription = null,
                                        modifier = Modifier.size(scaled(16).dp, scaled(16).dp)
                                    )
                                    Spacer(modifier = Modifier.width(scaled(4).dp))
                                    // The bonus is added to this entry's points and the sum is
                                    // clamped at zero. Points 3 with bonus 2 shows 5; points 2
                                    // with bonus -5 shows 0 rather than -3.
                                    Text(
                                        text = maxOf(0, item.points + item.bonus).toString(),
                                        color = Color.White,
                                        fontSize = scaled(18).sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1
                                    )
                                    // A negative bonus already carries its minus sign when
                                    // interpolated, so bonus -1 prints "(-1)" and bonus 0 prints
                                    // "(0)".
                                    Spacer(modifier = Modifier.width(scaled(4).dp))
                                    // Bonus shown as "(+n)" when positive, "(n)" otherwise
                                    Text(
                                        text = if (item.bonus > 0) "(+${item.bonus})" else "(${item.bonus})",
                                        color = Color.White,
                                        fontSize = scaled(18).sp,
                                        fontWeight = FontWeight.Normal,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1
                                    )
                                    // The badge and its spacer appear only for a positive bonus.
                                    // Bonus 2 picks one drawable id, and any other positive value,
                                    // such as 1 or 3, picks the other.
                                    if (item.bonus > 0) {
                                        Spacer(modifier = Modifier.width(scaled(4).dp))
                                        Image(
                                            painter = painterResource(if (item.bonus == 2) 2131231243 else 2131231242),
                                            contentDescription = null,
                                            modifier = Modifier.size(scaled(30).dp, scaled(30).dp)
                                        )
                                    }
                                }
                                // The second line repeats the first layout but uses totalPoints
                                // instead of points, clamped the same way. For example,
                                // totalPoints 10 with bonus -12 shows 0 and "(-12)".
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Start,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Image(
                                        painter = painterResource(2131231280),
                                        contentDescription = null,
                                        modifier = Modifier.size(scaled(16).dp, scaled(16).dp)
                                    )
                                    Spacer(modifier = Modifier.width(scaled(4).dp))
                                    // The same bonus is added here as on the line above, so for a
                                    // positive bonus the two lines keep the same gap as points and
                                    // totalPoints.
                                    Text(
                                        text = maxOf(0, item.totalPoints + item.bonus).toString(),
                                        color = Color.White,
                                        fontSize = scaled(18).sp,
                                        fontWeight = FontWeight.Bold,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1
                                    )
                                    Spacer(modifier = Modifier.width(scaled(4).dp))
                                    Text(
                                        text = if (item.bonus > 0) "(+${item.bonus})" else "(${item.bonus})",
                                        color = Color.White,
                                        fontSize = scaled(18).sp,
                                        fontWeight = FontWeight.Normal,
                                        textAlign = TextAlign.Center,
                                        maxLines = 1
                                    )
                                    // This badge follows the same rule as the first line's, so a
                                    // positive bonus shows two identical badges in each row.
                                    if (item.bonus > 0) {
                                        Spacer(modifier = Modifier.width(scaled(4).dp))
                                        Image(
                                            painter = painterResource(if (item.bonus == 2) 2131231243 else 2131231242),
                                            contentDescription = null,
                                            modifier = Modifier.size(scaled(30).dp, scaled(30).dp)
                                        )
                                    }
                                }
                            }
                        }
                        // This gap follows every row, the last one included, so the block has
                        // trailing space below the final entry.
                        Spacer(modifier = Modifier.height(scaled(12).dp))
                    }
                }
            }
        }
    }
}
