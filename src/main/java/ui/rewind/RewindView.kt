/*
 * Shows a dimmed full-screen overlay with a centred black popup that lays out the four cards of
 * the most recent trick of Game.instance.deal. Both close paths, the scrim and the X image, run
 * the same three steps: turn off local click handling, log an analytics event and reset
 * viewModel.historyVisible. Layout sizes go through scaleLinear before becoming dp or sp, so the
 * popup, title and card offsets scale together.
 */
package ui.rewind

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.clip
import app.ads.AnalyticsLogger
import app.ads.ScreenTracker
import app.gameboard.coroutines.GameViewModel
import app.ui.metrics.scaleLinear
import app.nav.AppViewModel
import app.multiplayer.Game
import cards.CardModel
import cards.CardView
import com.velteno.jallalor.R
import app.jallalor.ai.MultiplayerGame

/**
 * Dialog that displays the last completed trick.
 *
 * Tap-to-close works both on the X button and on the surrounding scrim.
 */
@Composable
fun RewindView(viewModel: GameViewModel) {

    // This flag only gates the two clickable modifiers; it does not hide anything itself. After
    // the first close tap both handlers are disabled, so repeated taps before the view leaves
    // composition do not log the event again.
    var showRewind by remember {
        mutableStateOf(true)
    }

    // The constant key runs this effect once each time the view enters composition, not on every
    // recomposition.
    LaunchedEffect(true) {
        ScreenTracker.trackScreen("rewind_view", "RewindView")
    }

    // The scrim fills the screen, so a tap anywhere outside the popup closes it. Closing also
    // hides the rewind view through viewModel.historyVisible.
    val rewindAmountModifier = Modifier
        .fillMaxSize()
        .clickable(enabled = showRewind, onClick = {
            showRewind = false
            AnalyticsLogger.getInstance().logEvent("did_close_rewind_view")
            viewModel.historyVisible.value = false
        })

    // The translucent black colour lets the game show through behind the popup.
    Surface (modifier = rewindAmountModifier,
            color = Color.Black.copy(alpha = 0.4f)
    ){

        Box {

            // The width and height share the same value, so the popup is square.
            val popUpRewindWidth = 260.scaleLinear().dp
            val popUpRewindHeight = 260.scaleLinear().dp

            // Two shapes round the corners: the clip at 10.dp, and the Surface's
            // RoundedCornerShape(5), which is a percentage of the shorter side (5% of 260 is 13
            // units before scaling).
            Surface(modifier = Modifier.width(popUpRewindWidth).height(popUpRewindHeight).align(Alignment.Center).clip(RoundedCornerShape(10.dp)),
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(5),
                    color = Color.Black)
            {

                /* Close button overlaid top-right next to the container border */

                Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top) {

                    // The offset pulls the icon 6 units left and 6 down from the Row's top-right
                    // corner. This click handler repeats the scrim's handler line for line, so a
                    // change to one must be made in the other too.
                    Image(painter = painterResource(R.drawable.ic_x_close_button),
                        contentDescription = null,
                        modifier = Modifier
                                .size(30.scaleLinear().dp, 30.scaleLinear().dp)
                                .offset(-6.scaleLinear().dp, 6.scaleLinear().dp)
                                .clickable(enabled = showRewind, onClick = {
                                    showRewind = false
                                    AnalyticsLogger.getInstance().logEvent("did_close_rewind_view")
                                    viewModel.historyVisible.value = false
                                }))
                }


                // Material Surface places its children in a Box, so this Column overlaps the close
                // Row rather than sitting below it.
                Column(modifier = Modifier.fillMaxSize(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally)
                {

                    // This small spacer and the one below the title set the gaps around the
                    // heading.
                    Spacer(modifier = Modifier.height(4.scaleLinear().dp))

                    Text(
                        text = stringResource(R.string.REWIND_TITLE),
                        color = Color.White,
                        fontSize = 20.scaleLinear().sp,
                        fontWeight = FontWeight.Bold
                    )

                    Spacer(modifier = Modifier.height(2.scaleLinear().dp))

                    // Inside a Column, this Box takes only the height left after the title. Cards
                    // centred in it are therefore centred below the heading, not in the whole
                    // popup.
                    Box(Modifier.fillMaxSize()) {

                        //get last trick
                        val deal = Game.instance.deal as MultiplayerGame
                        // The cast throws if deal is not a MultiplayerGame. With no tricks, only
                        // the title is drawn. Reading indices 0 to 3 assumes the last trick holds
                        // at least four cards.
                        if(deal.tricks.size > 0){
                            // The most recent entry of tricks is the last completed trick;
                            // the four cards are read in stored order.
                            val firstCard = deal.tricks[deal.tricks.size - 1][0]
                            val secondCard = deal.tricks[deal.tricks.size - 1][1]
                            val thirdCard = deal.tricks[deal.tricks.size - 1][2]
                            val fourthCard = deal.tricks[deal.tricks.size - 1][3]

                            // Cards sit in a cross around the centre: index 0 below, 1 left, 2
                            // above, 3 right. Scaled to 0.7 (offsets included), with scaleLinear(75)
                            // and scaleLinear(100) on a 260-scaled popup, the cards stay inside the
                            // dialog.
                            CardView(AppViewModel.instance, CardModel(0, CardModel.CardAnimations(), position = CardModel.CardZone.Waiting, card = firstCard), modifier = Modifier.align(
                                Alignment.Center).scale(0.7f).offset(x = 0.dp, y = 75.scaleLinear().dp))
                            // Because scale comes before offset, the 100-unit shift is drawn at
                            // 0.7, so this card's centre sits 70 scaled units left of the centre.
                            CardView(AppViewModel.instance, CardModel(1, CardModel.CardAnimations(), position = CardModel.CardZone.Waiting, card = secondCard), modifier = Modifier.align(
                                Alignment.Center).scale(0.7f).offset(x = -100.scaleLinear().dp, y = 0.dp))
                            // Each CardModel gets its own first argument, 0 to 3, and the Waiting
                            // zone.
                            CardView(AppViewModel.instance, CardModel(2, CardModel.CardAnimations(), position = CardModel.CardZone.Waiting, card = thirdCard), modifier = Modifier.align(
                                Alignment.Center).scale(0.7f).offset(x = 0.dp, y = -75.scaleLinear().dp))
                            // This card mirrors the second card: with the 0.7 scale, its centre
                            // sits 70 scaled units right of the centre.
                            CardView(AppViewModel.instance, CardModel(3, CardModel.CardAnimations(), position = CardModel.CardZone.Waiting, card = fourthCard), modifier = Modifier.align(
                                Alignment.Center).scale(0.7f).offset(x = 100.scaleLinear().dp, y = 0.dp))
                        }

                    }

                }

            }

        }
    }

}
