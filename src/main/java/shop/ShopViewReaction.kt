/*
 * Renders the shop's reaction section as a bold heading above a grid of reward tiles taken from
 * viewModel.rewardItems, with maxVisible tiles per row. BoxWithConstraints measures the available
 * width once, and that width becomes one square cell size shared by every tile. Each tile shows
 * the item's drawable. Unbought tiles add a price badge with a coin and, when clicked, launch
 * viewModel.selectItem in a coroutine. Bought tiles are dimmed, have no badge and do not respond
 * to clicks.
 */
package shop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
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
import app.display.scaleSize
import app.core.DrawableResolver
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.launch
import kotlin.math.ceil

@Composable
fun ShopViewReaction(appViewModel: AppViewModel, viewModel: ShopViewModel) {
    // The scope is bound to this composition, so selectItem coroutines launched from clicks are
    // cancelled when the composable leaves the screen.
    val scope = rememberCoroutineScope()
    BoxWithConstraints {
        // The measured width in dp is widened by 32 before sizing cells; for example, a 328dp
        // maxWidth gives 360, and with maxVisible 4 the next lines give (360 - 80) / 4 = 70dp
        // cells.
        val containerWidth = maxWidth.value + 32
        // Rows are rounded up so a partial last row still appears: 10 items at 4 per row give
        // ceil(2.5) = 3 rows, 8 items give 2, and an empty list gives 0, leaving only the heading.
        val rowsNumber = ceil(viewModel.rewardItems.value.size / viewModel.maxVisible.toDouble())
        // Each cell is sized so that maxVisible cells and their 16dp gaps fill the width
        val itemSize = (containerWidth - (16 * (viewModel.maxVisible + 1))) / viewModel.maxVisible
        Column {
            Column(modifier = Modifier.padding(top = scaleSize(16).dp)) {
                Text(
                    text = stringResource(id = R.string.SHOP_REACTION_SECTION),
                    color = Color.White,
                    fontSize = scaleSize(20).sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(scaleSize(16).dp))
                // The loop runs once per row; nothing below the heading is drawn when rowsNumber
                // is 0.
                for (iRow in 0 until rowsNumber.toInt()) {
                    val startIndex = viewModel.maxVisible * iRow
                    // endIndex is inclusive, so each row covers exactly maxVisible indices; row 2
                    // with maxVisible 4 covers 8..11.
                    val endIndex = startIndex + (viewModel.maxVisible - 1)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        if (startIndex <= endIndex) {
                            for (iIndex in startIndex..endIndex) {
                                // This stops the last row at the end of the list instead of
                                // indexing past it; with 10 items, row 8..11 draws only items 8
                                // and 9.
                                if (iIndex == viewModel.rewardItems.value.size) {
                                    break
                                }
                                val item = viewModel.rewardItems.value[iIndex]
                                val isBought = viewModel.rewardItems.value[iIndex].isBought
                                // Only unbought items receive a click handler, so a bought tile
                                // ignores taps while keeping the same square size.
                                val modifier: Modifier = if (isBought) {
                                    Modifier.size(width = itemSize.dp, height = itemSize.dp)
                                } else {
                                    Modifier.size(width = itemSize.dp, height = itemSize.dp).clickable(onClick = {
                                        scope.launch {
                                            // The item is looked up again by index when the click
                                            // happens, so it reflects whatever rewardItems holds
                                            // at that moment.
                                            viewModel.selectItem(viewModel.rewardItems.value[iIndex])
                                        }
                                    })
                                }
                                Box(modifier = modifier) {
                                    // The tile image comes from DrawableResolver, which maps the
                                    // item's id to a drawable using the current Context.
                                    Image(
                                        painter = painterResource(id = DrawableResolver.getDrawableId(item.id, LocalContext.current)),
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .then(
                                                if (isBought) {
                                                    // Bought items are drawn at half opacity to set them
                                                    // apart from purchasable ones.
                                                    Modifier.alpha(0.5f)
                                                } else {
                                                    Modifier
                                                }
                                            ),
                                        contentDescription = null
                                    )
                                    // The price badge appears only for unbought items, pinned to
                                    // the bottom centre of the tile.
                                    if (!isBought) {
                                        // Clipping comes before background so the black fill takes
                                        // the circle shape, and the padding after it puts space
                                        // between the pill's edge and its price and coin.
                                        Row(
                                            modifier = Modifier
                                                .clip(CircleShape)
                                                .align(Alignment.BottomCenter)
                                                .background(Color.Black)
                                                .padding(
                                                    start = scaleSize(8).dp,
                                                    top = scaleSize(1).dp,
                                                    end = scaleSize(8).dp,
                                                    bottom = scaleSize(1).dp
                                                ),
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            Text(
                                                text = item.price.toString(),
                                                color = Color.White,
                                                fontSize = scaleSize(14).sp,
                                                fontWeight = FontWeight.Bold
                                            )
                                            Spacer(modifier = Modifier.width(scaleSize(4).dp))
                                            Image(
                                                painter = painterResource(id = R.drawable.ic_coin),
                                                modifier = Modifier.size(width = scaleSize(16).dp, height = scaleSize(16).dp),
                                                contentDescription = null
                                            )
                                        }
                                    }
                                }
                                // A fixed 16dp gap, not passed through scaleSize, follows every
                                // cell, including the last one in a row.
                                Spacer(modifier = Modifier.width(16.dp))
                            }
                        }
                    }
                    // A scaled 8dp gap separates each row from the next and also follows the final
                    // row.
                    Spacer(modifier = Modifier.height(scaleSize(8).dp))
                }
            }
        }
    }
}
