/*
 * Shows a dismissible overlay: a dimmed full-screen backdrop holding a square black panel with a
 * title and the four cards of the most recent entry in the current deal's round history. The
 * screen view is logged once when the composable enters composition. There are two ways to close
 * it, a tap on the backdrop or a tap on the close icon. Both share one local flag that disables
 * further clicks, log the same event and set the view model's rewindVisible state to false. The
 * card data comes from the Game singleton at composition time, not from the view model.
 */
package app.rewind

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
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.foundation.shape.RoundedCornerShape
import app.ads.Analytics
import app.ads.AnalyticsLogger
import app.jallalor.ai.CardAnimation
import app.jallalor.ai.CardAnimationState
import app.gameboard.coroutines.RewindViewModel
import app.multiplayer.Game
import app.nav.AppViewModel
import app.ui.scaled
import com.velteno.jallalor.R
import com.velteno.jallalor.model.GameDeal

@Composable
fun RewindView(viewModel: RewindViewModel) {

    // Starts true and is only ever set to false, so after either close handler runs, both
    // clickables are disabled and a second quick tap cannot log the close event again. remember
    // keeps it across recompositions, but it starts over as true when RewindView leaves and
    // re-enters composition.
    val shouldShowCloseButton = remember { mutableStateOf(true) }

    // The key is the constant true, so the effect runs once each time the view enters composition
    // and not on every recomposition.
    LaunchedEffect(true) {
        Analytics.logScreen("rewind_view", "RewindView")
    }

    // A full-screen surface at 40% black alpha dims what lies beneath, and its clickable lets a
    // tap on the dimmed area close the view.
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .clickable(enabled = shouldShowCloseButton.value) {
                shouldShowCloseButton.value = false
                AnalyticsLogger.getInstance().logEvent("did_close_rewind_view")

                // Clearing rewindVisible is how this view signals that it should be hidden;
                // nothing here removes the view itself.
                viewModel.rewindVisible.value = false
            },
        color = Color.Black.copy(alpha = 0.4f),
    ) {
        Box {
            // The centered panel is sized with scaled(260) on both axes, so it stays square
            // however scaled maps the value.
            Surface(
                modifier = Modifier
                    .width(scaled(260).dp)
                    .height(scaled(260).dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black,
            ) {
                // The row spans the panel's width with End arrangement, which pins the close icon
                // to the top-right corner.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaled(30).dp, scaled(30).dp)
                            .offset(-scaled(6).dp, scaled(6).dp)
                            .clickable(enabled = shouldShowCloseButton.value) {
                                // These three steps match the backdrop handler, so either close
                                // path leaves the same state and logs the same event.
                                shouldShowCloseButton.value = false
                                AnalyticsLogger.getInstance().logEvent("did_close_rewind_view")

                                viewModel.rewindVisible.value = false
                            },
                    )
                }

                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The spacers are there to put a small gap above and below the title.
                    Spacer(modifier = Modifier.height(scaled(4).dp))
                    Text(
                        text = stringResource(id = R.string.REWIND_TITLE),
                        color = Color.White,
                        fontSize = scaled(20).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(scaled(2).dp))
                    Box(modifier = Modifier.fillMaxSize()) {
                        // This requires the current game to be a GameDeal, because the cast throws
                        // for any other type. The deal is read again on every recomposition.
                        val deal = Game.getInstance().getCurrentGame() as GameDeal
                        // Lay out the four cards of the last recorded round around the center
                        if (deal.roundHistory.size > 0) {
                            // Card i is element i of the last round and belongs to player i. For
                            // example, if roundHistory has size 3, then index 2 is used for all
                            // four cards. The last round must therefore hold at least four cards.
                            // Each card is drawn at 0.7 scale.
                            CardAnimation(
                                viewModel = AppViewModel.getInstance(),
                                animation = CardAnimationState(
                                    player = 0,
                                    movement = CardAnimationState.Movement(),
                                    finalResting = CardAnimationState.CardPlace.Waiting,
                                    card = deal.roundHistory[deal.roundHistory.size - 1][0],
                                ),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .scale(0.7f)
                                    .offset(y = scaled(75).dp),
                            )
                            // Player 1 is placed 100 scaled units left of center.
                            CardAnimation(
                                viewModel = AppViewModel.getInstance(),
                                animation = CardAnimationState(
                                    player = 1,
                                    movement = CardAnimationState.Movement(),
                                    finalResting = CardAnimationState.CardPlace.Waiting,
                                    card = deal.roundHistory[deal.roundHistory.size - 1][1],
                                ),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .scale(0.7f)
                                    .offset(x = -scaled(100).dp),
                            )
                            // Player 2 is placed 75 scaled units above center, opposite player 0,
                            // who sits 75 below.
                            CardAnimation(
                                viewModel = AppViewModel.getInstance(),
                                animation = CardAnimationState(
                                    player = 2,
                                    movement = CardAnimationState.Movement(),
                                    finalResting = CardAnimationState.CardPlace.Waiting,
                                    card = deal.roundHistory[deal.roundHistory.size - 1][2],
                                ),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .scale(0.7f)
                                    .offset(y = -scaled(75).dp),
                            )
                            // Player 3 is placed 100 scaled units right of center, which mirrors
                            // player 1 and completes the cross.
                            CardAnimation(
                                viewModel = AppViewModel.getInstance(),
                                animation = CardAnimationState(
                                    player = 3,
                                    movement = CardAnimationState.Movement(),
                                    finalResting = CardAnimationState.CardPlace.Waiting,
                                    card = deal.roundHistory[deal.roundHistory.size - 1][3],
                                ),
                                modifier = Modifier
                                    .align(Alignment.Center)
                                    .scale(0.7f)
                                    .offset(x = scaled(100).dp),
                            )
                        }
                    }
                }
            }
        }
    }
}
