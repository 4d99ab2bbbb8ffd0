/*
 * Draws a centred dark panel in which seat 0 of the current deal answers a trump proposal: it
 * shows the proposed card, then either a TAKE button or a row of suit buttons, and below them a
 * PASS button that is always present. Every button reaches the game the same way. It fetches the
 * deal from the GameController singleton, casts it to GameDeal, casts players[0] to GamePlayer and
 * calls makeTrumpChoice with a suit ordinal, or -1 for a pass. When enabled is false the panel is
 * drawn at 60% opacity and none of the buttons react.
 */
package jallalor.ui.take

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.ScreenTracker
import app.jallalor.board.GameViewModel
import app.jallalor.model.GameDeal
import app.jallalor.model.GamePlayer
import jallalor.game.GameController
import app.gameboard.Card
import app.gameboard.CardDimensions
import app.theme.AppColors
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import cards.CardModel
import cards.CardView
import com.velteno.jallalor.R

/**
 * A null card hides the card image and leaves TAKE clickable but without effect. showTake picks
 * TAKE over the suit picker, and the suit picker appears only when viewModel.availableSuits holds
 * exactly three suits.
 */
@Composable
fun TakeView(viewModel: GameViewModel, card: Card?, showTake: Boolean, enabled: Boolean) {
    // The constant key means the screen is tracked once each time this view enters composition,
    // not on every recomposition.
    LaunchedEffect(true) {
        ScreenTracker.track("take_view", "TakeView")
    }

    // outerSpacing is used both as a spacer height and in the panel size. With a card of 60 by 90
    // and a spacing of 16, the panel would be 60*3 + 48 = 228 wide and 90 + 32 = 122 high.
    val outerSpacing = DimensionUtils.scaleLinear(16)
    val cardSize = CardDimensions.cardSize

    // Button text and border colors, and the panel background
    val textColor = Color.White
    val cardBackgroundColor = Color.Black

    // The full-size Box gives the Surface a parent to centre itself in.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Panel wide enough for three cards and high enough for one, plus spacing
        Surface(
            modifier = Modifier
                .width((cardSize.width * 3 + 3 * outerSpacing).dp)
                .height((cardSize.height + 2 * outerSpacing).dp)
                .align(Alignment.Center)
                .clip(RoundedCornerShape(10.dp))
                .alpha(if (enabled) 1.0f else 0.6f),
            shape = RoundedCornerShape(5),
            color = cardBackgroundColor
        ) {
            // SpaceEvenly shares the free width between the card and the button column. Without a
            // card, the column sits alone in the middle.
            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Proposed card, shown only when there is one
                if (card != null) {
                    // A new CardModel is built on every recomposition, with id 0, default
                    // animations and the Waiting zone, only so that CardView can draw the proposed
                    // card.
                    CardView.Composable(
                        viewModel = AppViewModel.current(),
                        model = CardModel(
                            id = 0,
                            animations = CardModel.CardAnimations(),
                            zone = CardModel.CardZone.Waiting,
                            card = card
                        )
                    )
                }

                // The column stacks TAKE or the suit buttons above the PASS button.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // If showTake is false and the number of available suits is anything but
                    // three, the only choice offered is PASS.
                    if (showTake) {
                        // TAKE button: choose the proposed card's suit as trump
                        Row(
                            modifier = Modifier
                                .clip(CircleShape)
                                .background(AppColors.Blue.color)
                                .border(1.dp, Color.White, CircleShape)
                                .clickable(enabled = enabled) {
                                    // Clicks are still accepted when card is null, but they do
                                    // nothing.
                                    if (card != null) {
                                        // Both casts throw if the current deal is not a GameDeal
                                        // or if seat 0 is not a GamePlayer.
                                        val game = GameController.getInstance().deal as GameDeal
                                        val player = game.players[0] as GamePlayer
                                        // The ordinal of the proposed card's suit becomes the
                                        // trump choice.
                                        player.makeTrumpChoice(card.suit.ordinal)
                                    }
                                }
                                .padding(
                                    start = DimensionUtils.scaleLinear(32).dp,
                                    top = DimensionUtils.scaleLinear(10).dp,
                                    end = DimensionUtils.scaleLinear(32).dp,
                                    bottom = DimensionUtils.scaleLinear(10).dp
                                ),
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(id = R.string.TAKE_BUTTON),
                                color = textColor,
                                fontSize = DimensionUtils.scaleLinear(18).sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    } else if (viewModel.availableSuits.size == 3) {
                        // One round button per suit that can still be chosen as trump
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The fixed bound of 3 matches the size check above, so
                            // availableSuits[i] cannot go out of range.
                            for (i in 0 until 3) {
                                // clip comes before clickable and background, so both the touch
                                // area and the white fill are circular.
                                Box(
                                    modifier = Modifier
                                        .size(DimensionUtils.scaleLinear(40).dp, DimensionUtils.scaleLinear(40).dp)
                                        .clip(CircleShape)
                                        .clickable(enabled = enabled) {
                                            // Handle suit selection
                                            val game = GameController.getInstance().deal as GameDeal
                                            val player = game.players[0] as GamePlayer
                                            // Button i sends the ordinal of availableSuits[i], and
                                            // its icon is looked up with the same index i.
                                            val suitIndex = viewModel.availableSuits[i].ordinal
                                            player.makeTrumpChoice(suitIndex)
                                        }
                                        .background(Color.White)
                                ) {
                                    Image(
                                        painter = painterResource(viewModel.suitIcon(i, LocalContext.current)),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(DimensionUtils.scaleLinear(25).dp, DimensionUtils.scaleLinear(25).dp)
                                            .align(Alignment.Center)
                                    )
                                }
                                // Spacers go only between buttons, which gives two gaps for three
                                // suits.
                                if (i < 2) {
                                    Spacer(modifier = Modifier.width(DimensionUtils.scaleLinear(10).dp))
                                }
                            }
                        }
                    }

                    // PASS button
                    Spacer(modifier = Modifier.height(outerSpacing.dp))
                    // The PASS button has the same pill shape as TAKE, but it is red and its
                    // border width is scaled.
                    Row(
                        modifier = Modifier
                            .clip(CircleShape)
                            .background(AppColors.Red.color)
                            .border(DimensionUtils.scaleLinear(1).dp, Color.White, CircleShape)
                            .clickable(enabled = enabled) {
                                // Passing is reported as suit -1
                                val game = GameController.getInstance().deal as GameDeal
                                val player = game.players[0] as GamePlayer
                                // Passing goes through the same makeTrumpChoice entry point as a
                                // suit choice, so the game has to treat -1 as distinct from every
                                // suit ordinal.
                                player.makeTrumpChoice(-1)
                            }
                            .padding(
                                start = DimensionUtils.scaleLinear(32).dp,
                                top = DimensionUtils.scaleLinear(10).dp,
                                end = DimensionUtils.scaleLinear(32).dp,
                                bottom = DimensionUtils.scaleLinear(10).dp
                            ),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The label uses the same scaled bold white style as TAKE, so the two
                        // buttons stay the same size.
                        Text(
                            text = stringResource(id = R.string.PASS_BUTTON),
                            color = textColor,
                            fontSize = DimensionUtils.scaleLinear(18).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
