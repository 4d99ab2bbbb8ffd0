/*
 * Renders the shop's username-colour section as a heading and a grid of the gem items from
 * ShopViewModel, with viewModel.limit items per row. Each cell is a circle showing the word
 * "Player" in the colour that UsernameColors maps from the item's id. Cell size comes from the
 * measured width, so the grid spans the row on any screen. An unbought cell shows a gem price
 * badge. Tapping it plays the button sound and passes the item to viewModel.selectItem on a
 * coroutine. A bought cell is dimmed and ignores taps.
 */
package shop

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velteno.jallalor.R
import kotlin.math.ceil
import kotlinx.coroutines.launch
import app.ads.SoundManager
import app.ui.colors.UsernameColors
import app.ui.metrics.scale
import app.viewmodel.AppViewModel

@Composable
fun ShopViewUsernameColor(appViewModel: AppViewModel, viewModel: ShopViewModel) {
    // The scope is tied to this composable, so a selectItem call still running is cancelled if the
    // section leaves the composition.
    val coroutine = rememberCoroutineScope()
    BoxWithConstraints {
        // This is the available width in dp as a plain number, widened by 32, and it feeds the
        // cell-width formula below. For example, a maxWidth of 328 gives 360, and with a limit of
        // 4 each cell is (360 - 5*16)/4 = 70 dp.
        val widthBox = this.maxWidth.value + 32
        val tmp = viewModel.gemItems
        // Rounding up makes a partial last row still get drawn. For example, 10 items with a limit
        // of 4 give ceil(2.5) = 3 rows, and an empty list gives 0 rows, so only the heading shows.
        val rows = ceil(tmp.value.size.toDouble() / viewModel.limit).toInt()
        // num of columns + 1 (spacer width between columns - 16dp)
        val widthItem = (widthBox - (viewModel.limit + 1 ) * 16)/viewModel.limit
        Column {
            Column(
                modifier = Modifier
                    .padding(top = 16.scale().dp)
            ) {
                Text(
                    stringResource(R.string.SHOP_NAME_COLOR_SECTION),
                    color = Color.White,
                    fontSize = 20.scale().sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(16.scale().dp))
                // Each row owns the index slice from row*limit to row*limit+limit-1.
                for (row in 0..rows-1) {
                    val start = row * viewModel.limit
                    val end = start + viewModel.limit - 1
                    Row(modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically) {
                        var index = start
                        // The size check trims the last row. With 10 items and a limit of 4, row 2
                        // covers 8..11 but stops after index 9.
                        while (index in start..end && index < viewModel.gemItems.value.size) {
                            val item = viewModel.gemItems.value.get(index)
                            // The click lambda captures index, which is a var, by reference.
                            // Copying it to a val fixes this cell's position. Without the copy,
                            // every lambda would see the value index has after the loop ends.
                            val locind = index
                            val usernameColor = UsernameColors.colorFor(item.itemId)
                            // Only unbought cells get a click handler. On a tap, the item is read
                            // again from the current gemItems list by position, not taken from the
                            // item captured here.
                            Box(
                                modifier = Modifier
                                    .size(widthItem.dp, widthItem.dp)
                                    .then(
                                        if (item.isBought.not())
                                            Modifier.clickable(onClick = {
                                                SoundManager.getInstanceLazy().playButton()
                                                coroutine.launch { viewModel.selectItem(viewModel.gemItems.value.get(locind)) }
                                            })
                                        else Modifier
                                    )
                            ) {
                                // The inner circle fills the whole cell, and bought items are
                                // drawn at half opacity.
                                Box(
                                    modifier = Modifier
                                        .size(widthItem.dp, widthItem.dp)
                                        .clip(CircleShape)
                                        .background(Color.DarkGray)
                                        .then(if (item.isBought) Modifier.alpha(0.5f) else Modifier)
                                ) {
                                    Text( "Player",
                                        modifier = Modifier.align(Alignment.Center),
                                        color = usernameColor,
                                        fontSize = 16.scale().sp,
                                        fontWeight = FontWeight.Bold)
                                }
                                // The price badge sits on the cell's bottom edge and is left out
                                // once the item is bought.
                                if (!item.isBought) {
                                    Row(modifier = Modifier
                                        .clip(CircleShape)
                                        .align(Alignment.BottomCenter)
                                        .background(Color.Gray)
                                        .padding(start = 8.scale().dp, top = 1.scale().dp, end = 8.scale().dp, bottom = 1.scale().dp),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically) {
                                        Text( "${item.price}",
                                            color = Color.White,
                                            fontSize = 14.scale().sp,
                                            fontWeight = FontWeight.Bold)
                                        Spacer(modifier = Modifier.width(4.scale().dp))
                                        Image(
                                            painter = painterResource(R.drawable.shop_btn_gem),
                                            contentDescription = null,
                                            modifier = Modifier.size(16.scale().dp, 16.scale().dp)
                                        )
                                    }
                                }
                            }
                            // Each cell is followed by a fixed 16 dp gap. It is not scaled, so it
                            // matches the 16 per gap used in the cell-width formula.
                            Spacer(modifier = Modifier.width(16.dp))
                            index++
                        }
                    }
                    // A scaled vertical gap follows every row, including the last one.
                    Spacer(modifier = Modifier.height(8.scale().dp))
                }
            }
        }
    }
}
