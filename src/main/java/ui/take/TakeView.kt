/*
 * Draws the trump-bidding panel for the local player: a black rounded surface centred across the
 * width, holding the proposed card beside a column of choice buttons. Every button sends its
 * choice straight to takeTrump on players[0] of Game.instance.deal, after casting the deal to
 * GameDeal and that player to GamePlayer. Taking the shown card sends its suit ordinal, a suit
 * button sends the ordinal of its entry in viewModel.getSuitOptions(), and passing sends -1. The
 * enabled flag dims the panel and switches off every click handler at once, while canTake and the
 * size of suitOptions decide which buttons appear.
 */
package ui.take

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.res.painterResource
import app.ads.Analytics
import cards.CardView
import cards.CardModel
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.GamePlayer
import app.display.scaleSize
import app.gameboard.coroutines.GameViewModel
import app.multiplayer.Game
import app.nav.AppViewModel
import ui.theme.StatusColor
import cards.Card
import cards.TableView
import com.velteno.jallalor.R

/**
 * canTake takes precedence over the suit buttons: when it is true only Take and Pass appear, even
 * if suitOptions holds three suits. A null card hides the card image and makes the Take button do
 * nothing when clicked.
 */
@Composable
fun TakeView(
    viewModel: GameViewModel,
    card: Card?,
    canTake: Boolean,
    enabled: Boolean
) {
    // The key is the constant true, so the event is tracked once each time the view enters
    // composition and never on recomposition.
    LaunchedEffect(true) {
        Analytics.logScreenView("take_view", "TakeView")
    }

    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        // The same scaled padding sizes the panel and spaces the choice buttons from Pass, so
        // changing it moves both.
        val pad = 16.scaleSize()
        // For example, with a card 60 wide and 90 tall and pad 16, the panel is 60*3 + 48 = 228 dp
        // wide and 90 + 32 = 122 dp tall.
        val cardSize = TableView.cardSize

        // Wide enough for three cards side by side, tall enough for one card plus padding
        Surface(
            modifier = Modifier
                .width((cardSize.width * 3 + 3 * pad).dp)
                .height((cardSize.height + 2 * pad).dp)
                .align(Alignment.Center)
                .clip(RoundedCornerShape(10.dp))
                .alpha(if(enabled) 1.0f else 0.6f),
            shape = RoundedCornerShape(5),
            color = Color.Black
        ) {
            // SpaceEvenly leaves equal gaps around the card and the button column; when the card
            // is null, the column is the only child and sits centred.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {

                if(card != null) {
                    // The animation gets AppViewModel.instance rather than the viewModel
                    // parameter. Its state is built inline and not remembered, so each
                    // recomposition builds a new one with index 0, a default Motion and the
                    // Waiting place.
                    CardView(
                        appViewModel = AppViewModel.instance,
                        viewModel = CardModel(
                            0,
                            CardModel.CardAnimations(),
                            position = CardModel.CardZone.Waiting,
                            card = card
                        )
                    )
                }

                // This column always ends with Pass, so passing is offered in every case, even
                // when no other choice is shown.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // The three cases exclude each other: Take when canTake is true; otherwise
                    // three suit buttons only when suitOptions has exactly three entries; with any
                    // other size no choice row is drawn and only Pass remains.
                    if(canTake) {

                        // Modifier order matters here: clip comes before background so the fill is
                        // round, and padding comes after clickable so the whole padded pill reacts
                        // to touches.
                        Row(
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(StatusColor.Blue.color)
                                .border(1.dp, Color.White, CircleShape)
                                .clickable(enabled = enabled) {
                                    // The trump index is the ordinal of the shown card's suit, the
                                    // same encoding the suit buttons use for their entries in
                                    // suitOptions.
                                    if(card != null) {
                                        ((Game.instance.deal as MultiplayerGame).players[0] as GamePlayer).takeTrump(card.suit.ordinal)
                                    }
                                }
                                .padding(start = 32.scaleSize().dp, top = 10.scaleSize().dp, end = 32.scaleSize().dp, bottom = 10.scaleSize().dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // Text size goes through scaleSize like the paddings, so the label
                            // grows with the pill around it.
                            Text(
                                text = stringResource(R.string.TAKE_BUTTON),
                                color = Color.White,
                                fontSize = 18.scaleSize().sp,
                                fontWeight = FontWeight.Bold
                            )
                        }

                    } else if(viewModel.getSuitOptions().size == 3) {

                        // One round button per suit that can still be chosen as trump
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // Button i sends suitOptions[i].ordinal and shows the icon from
                            // suitIconRes(i, ...), so the icon matches the suit it sends only
                            // while both use the same index. This box is clipped before clickable,
                            // so only the round area responds.
                            Box(
                                modifier = Modifier
                                    .size(40.scaleSize().dp, 40.scaleSize().dp)
                                    .clip(CircleShape)
                                    .clickable(enabled = enabled) {
                                        ((Game.instance.deal as MultiplayerGame).players[0] as GamePlayer).takeTrump(viewModel.getSuitOptions()[0].ordinal)
                                    }
                                    .background(Color.White)
                            ) {
                                // The icon has no content description, so accessibility services
                                // only see an unlabeled clickable circle.
                                Image(
                                    painter = painterResource(viewModel.getSuitIconId(0, LocalContext.current)),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(25.scaleSize().dp, 25.scaleSize().dp)
                                        .align(Alignment.Center)
                                )
                            }


                            // The ten-unit scaled spacers separate the three 40-unit circles;
                            // together with the 25-unit icons, this sets the row width.
                            Spacer(modifier = Modifier.width(10.scaleSize().dp))

                            Box(
                                modifier = Modifier
                                    .size(40.scaleSize().dp, 40.scaleSize().dp)
                                    .clip(CircleShape)
                                    .clickable(enabled = enabled) {
                                        ((Game.instance.deal as MultiplayerGame).players[0] as GamePlayer).takeTrump(viewModel.getSuitOptions()[1].ordinal)
                                    }
                                    .background(Color.White)
                            ) {
                                Image(
                                    painter = painterResource(viewModel.getSuitIconId(1, LocalContext.current)),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(25.scaleSize().dp, 25.scaleSize().dp)
                                        .align(Alignment.Center)
                                )
                            }

                            Spacer(modifier = Modifier.width(10.scaleSize().dp))

                            Box(
                                modifier = Modifier
                                    .size(40.scaleSize().dp, 40.scaleSize().dp)
                                    .clip(CircleShape)
                                    .clickable(enabled = enabled) {
                                        ((Game.instance.deal as MultiplayerGame).players[0] as GamePlayer).takeTrump(viewModel.getSuitOptions()[2].ordinal)
                                    }
                                    .background(Color.White)
                            ) {
                                Image(
                                    painter = painterResource(viewModel.getSuitIconId(2, LocalContext.current)),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .size(25.scaleSize().dp, 25.scaleSize().dp)
                                        .align(Alignment.Center)
                                )
                            }
                        }

                    }

                    // This spacer is drawn in every case, so Pass always sits pad below whatever
                    // choice row appears above it, or at the top when there is none.
                    Spacer(modifier = Modifier.height(pad.dp))

                    // Passing is sent as trump choice -1
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(StatusColor.Red.color)
                            .border(1.scaleSize().dp, Color.White, CircleShape)
                            .clickable(enabled = enabled) {
                                ((Game.instance.deal as MultiplayerGame).players[0] as GamePlayer).takeTrump(-1)
                            }
                            .padding(start = 32.scaleSize().dp, top = 10.scaleSize().dp, end = 32.scaleSize().dp, bottom = 10.scaleSize().dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center
                    ) {
                        // Pass uses the same scaled padding and bold 18-unit text as Take, so the
                        // two pills match in size apart from label length.
                        Text(
                            text = stringResource(R.string.PASS_BUTTON),
                            color = Color.White,
                            fontSize = 18.scaleSize().sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                }

            }

        }
    }
}
