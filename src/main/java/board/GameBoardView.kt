/*
 * Draws every card the TableView supplies as a positioned CardView inside a full-size box, and
 * sends taps on hand cards to playCard. When it enters the composition it starts the round through
 * the game's extraSave. If the deal is resuming, it also resumes the deal's event queue with the
 * given Bidding. When it leaves the composition it clears Game's table. No cards are drawn while
 * the deal is resuming.
 */
package board

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import app.multiplayer.Bidding
import app.multiplayer.Game
import app.nav.AppViewModel
import cards.TableView
import cards.CardModel.CardZone
import cards.CardView
import kotlin.math.roundToInt

/**
 * Composable for the game board: lays out every card of the table and lets the user tap the cards
 * in hand.
 */
@Composable
fun GameBoardView(
    appViewModel: AppViewModel,
    viewModel: TableView,
    stateDeal: Bidding
) {
    // One interaction source shared by all hand cards and kept across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // Remember a coroutine scope
    val coroutineScope = rememberCoroutineScope()

    // Runs on every recomposition; the scope stays the same while the board is in the composition
    // and is cancelled when the board leaves it.
    viewModel.coroutineScope = coroutineScope

    // Start the round when the board enters the composition
    DisposableEffect(true) {
        // The constant key makes this effect run once when the board enters the composition, and
        // its onDispose run once when the board leaves.
        val deal = Game.instance.deal
        val gameViewModel = Game.instance.extraSave

        gameViewModel?.startRound()



        // Check if still resuming and resume the deal's event queue
        if (deal.resuming) {
            deal.endResume(stateDeal)
        }

        onDispose {
            // Remove the table from the game
            Game.instance.table = null
        }
    }

    BoxWithConstraints(
        modifier = Modifier.fillMaxSize(),
        propagateMinConstraints = false

    ) {

        // Pass the board dimensions to the view model
        viewModel.handWidth = maxWidth.value
        viewModel.handHeight = maxHeight.value

        // Cards are drawn only when the deal is not resuming.
        if (!Game.instance.deal.resuming) {
            // Each card's transform is read on every composition: its position is rounded to whole
            // dp and used as an offset from the box's alignment point, followed by scale,
            // rotation, alpha 0 for hidden cards (which stay laid out) and zIndex for stacking.
            viewModel.cards.forEach { card ->
                val placement = Modifier
                    .align(Alignment.Center)
                    .offset(
                        card.transformation.offset.value.x.roundToInt().dp,
                        card.transformation.offset.value.y.roundToInt().dp
                    )
                    .scale(card.transformation.scale.value)
                    .rotate(card.transformation.rotation.value)
                    .alpha(if (card.isVisible) 1.0f else 0.0f)
                    .zIndex(card.zIndex.toFloat())
                var modifier: Modifier = Modifier

                // Only cards in the hand get a click handler; indication = null turns off the
                // visual press feedback.
                if (card.position === CardZone.Hand) {
                    modifier = modifier.testTag(card.card.imageName).clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) {
                        // A tap on a card that is not playable or is locked does nothing.
                        if (card.canPlay && !card.isDisabled) {
                            viewModel.selectCard(card)
                        }
                    }
                }

                // The placement is applied before the click modifier, so the click handler sits on
                // the card after it has been offset, scaled and rotated.
                CardView(appViewModel, card, placement.then(modifier))
            }
        }
    }
}
