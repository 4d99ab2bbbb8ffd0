/*
 * Renders the shop's coin section as a grid of tappable offers, with viewModel.maxVisible offers
 * per row. The width measured by BoxWithConstraints sets the size of each square icon. The length
 * of viewModel.coinItems sets the number of rows, and each cell shows an icon, a price tag and a
 * label. Tapping a cell plays the button sound and passes that item to viewModel.selectItem, so
 * the selection state is kept in the view model.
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlin.math.ceil
import ui.theme.StatusColor

@Composable
fun ShopViewCoins(
    appViewModel: AppViewModel,
    viewModel: ShopViewModel
) {
    BoxWithConstraints {
        // Uses plain dp numbers: the measured width plus 32. It shadows the scope's maxWidth for
        // the size math below.
        val maxWidth = maxWidth.value + 32f
        // Rounds up so that a partial last row still appears; 7 items with maxVisible 3 give
        // ceil(2.33) = 3 rows.
        val rows = ceil(viewModel.coinItems.value.size.toDouble().div(viewModel.maxVisible))

        // Takes maxVisible + 1 gaps of 16 off the width and splits the rest evenly. With a
        // measured width of 328 (360 after adding 32) and maxVisible 3, each icon gets (360 - 64)
        // / 3 ≈ 98.7 dp.
        val itemSize = (maxWidth - 16.times(viewModel.maxVisible + 1)).div(viewModel.maxVisible)
        Column(
            modifier = Modifier
        ) {
            Column(
                modifier = Modifier.padding(top = scaleSize(16).dp)
            ) {
                Text(
                    text = stringResource(id = R.string.SHOP_COINS_SECTION),
                    color = Color.White,
                    fontSize = scaleSize(20).sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(scaleSize(16).dp))

                repeat(rows.toInt()) { row: Int ->

                    Row(
                        modifier = Modifier
                            .fillMaxWidth(1f),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each row covers the indices from startRow to endRow, which is maxVisible
                        // items; with maxVisible 3, row 2 covers indices 6 to 8.
                        val startRow = viewModel.maxVisible * row
                        var endRow = startRow + (viewModel.maxVisible - 1)
                        if (startRow <= endRow) {
                            // Runs toward the end of the list but breaks at endRow, so a row never
                            // holds more than maxVisible items. The final row stops when the items
                            // run out; with 7 items, row 2 holds only index 6.
                            for (i in startRow until viewModel.coinItems.value.size) {
                                val itemIndex = i
                                Column(
                                    modifier = Modifier
                                        .clickable {
                                            // The sound plays first, then the item at this index
                                            // in the current list is handed to the view model.
                                            SoundManager.instance.playButton()
                                            viewModel.selectItem(viewModel.coinItems.value[itemIndex])
                                        },
                                    verticalArrangement = Arrangement.Center,
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {

                                    // The last item is the free video reward; the others use numbered coin icons
                                    val drawable =
                                        if ((itemIndex + 1) == viewModel.coinItems.value.size) R.drawable.ic_ad_video else
                                            LocalContext.current.resources.getIdentifier(
                                                "@drawable/ic_coins_0" + (itemIndex + 1),
                                                null,
                                                LocalContext.current.packageName
                                            )
                                    // Every icon except the last is found by a resource name built
                                    // from its 1-based position, so index 2 looks up ic_coins_03.
                                    // The icon is drawn square at itemSize.
                                    Image(
                                        painter = painterResource(drawable),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .size(itemSize.dp),
                                    )
                                    // An item with price 0 shows the localized FREE label. Any
                                    // other item shows the price string from its skuDetails.
                                    val price: String =
                                        if (viewModel.coinItems.value[itemIndex].price == 0) {
                                            stringResource(id = R.string.FREE)
                                        } else {
                                            viewModel.coinItems.value[itemIndex].details?.price.toString()
                                        }
                                    Text(
                                        text = price,
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(scaleSize(5).dp))
                                            .background(StatusColor.Yellow.color)
                                            .padding(scaleSize(4).dp),
                                        color = Color.Black,
                                        fontSize = scaleSize(14).sp,
                                        fontWeight = FontWeight.Bold

                                    )
                                    // Joins the value of getMonthsPart for this item and the
                                    // localized coins label, with a space between them.
                                    Text(
                                        text = viewModel.getMonthsPart(viewModel.coinItems.value[itemIndex]) + " " + stringResource(
                                            id = R.string.SHOP_COINS_ITEM
                                        ),
                                        modifier = Modifier.padding(top = scaleSize(8).dp),
                                        color = Color.White,
                                        fontSize = scaleSize(14).sp,
                                        fontWeight = FontWeight.Bold

                                    )
                                }
                                // This 16 dp gap follows every item and matches the gaps taken off
                                // the width when itemSize was computed.
                                Spacer(Modifier.width(16.dp))
                                if (itemIndex == endRow) {
                                    break
                                }
                            }

                        }
                    }

                    // A scaled vertical gap follows every row, including the last one.
                    Spacer(Modifier.height(scaleSize(8).dp))
                }
            }
        }
    }
}
