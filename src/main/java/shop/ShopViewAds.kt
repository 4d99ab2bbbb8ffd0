/*
 * Renders the shop's ad items as a titled grid whose column count comes from the view model's
 * maxVisible. Inside a width-measuring box it derives a square tile size and the number of rows,
 * then each row lays out the slice of adItems that belongs to it. Each tile shows an image, a
 * price badge and a duration label from getDurationLabel. The badge reads FREE when the price is
 * zero and otherwise comes from the item's billing details. Tapping a tile plays a button sound,
 * then passes the item to selectItem.
 */
package shop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import ui.theme.StatusColor
import kotlin.math.ceil

/**
 * Grid of ads items (number of columns grid screen dependent)
 */

@Composable
fun ShopViewAds(appViewModel: AppViewModel, viewModel: ShopViewModel) {
    // BoxWithConstraints exposes maxWidth, the width available to this content in dp, so the tile
    // size can follow the screen.
    BoxWithConstraints {
        // Adds 32 to the measured width before the gutters are taken off, so a maxWidth of 328
        // gives 360.
        val screenWidth = maxWidth.value + 32f
        // Rows are the item count divided by the columns, rounded up, so 5 items with maxVisible 3
        // give ceil(1.67) = 2 rows and the last row is partial.
        val menuRows: Double = ceil(viewModel.adItems.value.size.toDouble() / viewModel.maxVisible)
        // Shares the width among maxVisible tiles after removing maxVisible + 1 gaps of 16, so
        // (360 - 4 * 16) / 3 gives about 98.7 dp per square tile.
        val itemWidth: Float = (screenWidth - (viewModel.maxVisible + 1) * 16) / viewModel.maxVisible

        Column(horizontalAlignment = Alignment.Start) {
            // The heading and the spacing below it are scaled through scaleSize, while the tile
            // image size uses the unscaled itemWidth.
            Column(modifier = Modifier.padding(top = 16.scaleSize().dp)) {
                Text(
                    text = stringResource(R.string.SHOP_AD_SECTION),
                    color = Color.White,
                    fontSize = 20.scaleSize().sp,
                    fontWeight = FontWeight.Bold,
                )

                Spacer(modifier = Modifier.height(16.scaleSize().dp))

                // Create a grid of items for every ad section
                for (idx in 0 until menuRows.toInt()) {
                    // Row idx covers indices idx * maxVisible through idx * maxVisible +
                    // maxVisible - 1, so row 1 with 3 columns spans 3 to 5.
                    var firstItemIndex = idx * viewModel.maxVisible
                    // case items less than columns
                    val lastItemIndex = firstItemIndex + viewModel.maxVisible - 1
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        if (firstItemIndex <= lastItemIndex) {
                            for (index in firstItemIndex..lastItemIndex) {
                                // The last row may hold fewer items than columns, so the loop
                                // stops at the end of adItems; with 5 items, row 1 shows only
                                // indices 3 and 4.
                                if (index >= viewModel.adItems.value.size) break
                                val item = viewModel.adItems.value[index]
                                val isLast = index == lastItemIndex
                                // Single grid item
                                Column(
                                    modifier = Modifier
                                        .clickable {
                                            SoundManager.instance.playButton()
                                            // Looks the item up again from adItems.value by index
                                            // when the click happens, instead of using the item
                                            // captured while composing.
                                            viewModel.selectItem(viewModel.adItems.value[index])
                                        },
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // Width and height both use itemWidth, so every tile image is
                                    // square and the tiles in a row share the computed width.
                                    Image(
                                        painter = painterResource(R.drawable.ic_remove_ads),
                                        contentDescription = null, // decorative
                                        modifier = Modifier
                                            .size(
                                                width = itemWidth.dp,
                                                height = itemWidth.dp
                                            )
                                    )
                                    // Show FREE for free items, else the item price
                                    Text(
                                        text = if (item.price == 0) stringResource(id = R.string.FREE)
                                        else item.details?.price.toString(),
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(5.scaleSize().dp))
                                            .background(color = StatusColor.Yellow.color)
                                            .padding(4.scaleSize().dp),
                                        color = Color.Black,
                                        fontSize = 14.sp,
                                        fontWeight = FontWeight.Bold,
                                    )

                                    // Main text item description
                                    Text(
                                        text = viewModel.getDurationLabel(item),
                                        modifier = Modifier.padding(top = 8.scaleSize().dp),
                                        color = Color.White,
                                        fontSize = 14.scaleSize().sp,
                                        fontWeight = FontWeight.Bold,
                                    )
                                }
                                // A fixed 16 dp gap follows every tile, including the last one in
                                // a row.
                                Spacer(modifier = Modifier.width(16.dp))
                                if (isLast) break
                            }
                        }
                    }
                    // An 8 dp scaled gap follows each row, the final row included.
                    Spacer(modifier = Modifier.height(8.scaleSize().dp))
                }
            }
        }
    }
}
