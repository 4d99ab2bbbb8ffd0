/*
 * Renders the shop's avatar section as a heading followed by a grid of avatar cells, with
 * maxVisible cells per row, built from viewModel.levelItems. BoxWithConstraints supplies the width
 * that sets the size of each square cell, and the rows are then cut from the item list by index.
 * Items not yet bought can be clicked and show a price badge with a coin. Tapping one plays the
 * button sound and launches viewModel.selectItem in a coroutine scope tied to this composition.
 * Bought items are dimmed to half opacity and have neither a badge nor a click handler.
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
import androidx.compose.foundation.layout.fillMaxHeight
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
import app.ads.SoundManager
import app.core.DrawableResolver
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * Item data and selection both come from viewModel, and the function keeps no state of its own
 * apart from the coroutine scope.
 */
@Composable
fun ShopViewAvatar(
    appViewModel: AppViewModel,
    viewModel: ShopViewModel
) {
    // The scope is cancelled when this composable leaves the composition, so a selectItem launched
    // from a tap does not outlive the screen.
    val scope = rememberCoroutineScope()

    BoxWithConstraints {
        // Adds 32 to the measured width in dp, which is two 16dp margins. With maxWidth 328 and
        // maxVisible 4, availableWidth is 360, and itemSize becomes (360 - 5 * 16) / 4 = 70.
        val availableWidth = maxWidth.value + 16 * 2

        // Rounds up so that a partly filled last row is still drawn. For example, 10 items at 4
        // per row give ceil(2.5) = 3 rows, and an empty list gives 0 rows, so only the heading
        // shows.
        val totalRows = ceil(viewModel.levelItems.value.size.toDouble() / viewModel.maxVisible)
        // Side length of one avatar cell, leaving room for the 16dp gaps of a row
        val itemSize =
            (availableWidth - (viewModel.maxVisible + 1) * 16) / viewModel.maxVisible

        Column {

            Column(
                Modifier.padding(top = scaleSize(16).dp)
            ) {
                // Heading and badge sizes go through scaleSize, while the grid cells use the raw
                // itemSize and fixed 16dp gaps.
                Text(
                    text = stringResource(id = R.string.SHOP_AVATAR_SECTION),
                    color = Color.White,
                    fontSize = scaleSize(20).sp,
                    fontWeight = FontWeight.Bold
                )

                Spacer(
                    modifier = Modifier
                        .height(
                            scaleSize(16).dp
                        )
                )

                for (i in 0 until totalRows.toInt()) {

                    // First and last item index of this row
                    val a = i * viewModel.maxVisible
                    // For row 2 with maxVisible 4, a = 8 and b = 11. With 10 items, the inner loop
                    // draws indices 8 and 9 and stops at 10.
                    val b = a + (viewModel.maxVisible - 1)

                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // This holds whenever maxVisible is at least 1; otherwise the row stays
                        // empty.
                        if (a <= b) {
                            for (j in a..b) {
                                // The last row may hold fewer items
                                if (j >= viewModel.levelItems.value.size) {
                                    break
                                }
                                val isBought = viewModel.levelItems.value[j].isBought
                                // Only unbought cells get the clickable modifier, so a bought
                                // avatar cannot be selected again from this grid.
                                val modifier1 = Modifier
                                    .size(width = itemSize.dp, height = itemSize.dp)
                                    .then(
                                        if (!isBought) {
                                            Modifier.clickable {
                                                SoundManager.instance.playButton()
                                                // The lambda reads levelItems.value[j] when the tap
                                                // happens, so it selects whichever item is at index
                                                // j at that moment.
                                                scope.launch {
                                                    viewModel.selectItem(
                                                        viewModel.levelItems.value[j]
                                                    )
                                                }
                                            }
                                        } else
                                            Modifier
                                    )

                                Box(
                                    modifier = modifier1
                                ) {
                                    // The drawable id is looked up from the item's id string
                                    // through DrawableResolver with the current context, and the
                                    // image fills the cell's height.
                                    Image(
                                        painter = painterResource(
                                            id = DrawableResolver.resolveOrPlaceholder(
                                                viewModel.levelItems.value[j].id,
                                                LocalContext.current
                                            )
                                        ),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .fillMaxHeight()
                                            .then(
                                                if (isBought) Modifier.alpha(0.5f) else Modifier
                                            )
                                    )

                                    if (!isBought) {
                                        // The price badge is clipped to a circle before its
                                        // background is painted, so the fill takes the rounded
                                        // shape; the padding comes after, so it sits inside the
                                        // fill.
                                        Row(
                                            horizontalArrangement = Arrangement.Center,
                                            verticalAlignment = Alignment.CenterVertically,
                                            modifier = Modifier
                                                .clip(CircleShape)
                                                .align(Alignment.BottomCenter)
                                                .background(Color.DarkGray)
                                                .padding(
                                                    start = scaleSize(8).dp,
                                                    end = scaleSize(8).dp,
                                                    top = scaleSize(1).dp,
                                                    bottom = scaleSize(1).dp
                                                )
                                        ) {
                                            Text(
                                                text = viewModel.levelItems.value[j].price.toString(),
                                                color = Color.White,
                                                fontSize = scaleSize(14).sp,
                                                fontWeight = FontWeight.Bold
                                            )

                                            Spacer(
                                                modifier = Modifier
                                                    .width(scaleSize(4).dp)
                                            )

                                            Image(
                                                painter = painterResource(id = R.drawable.ic_coin),
                                                contentDescription = null,
                                                modifier = Modifier.size(
                                                    width = scaleSize(16).dp,
                                                    height = scaleSize(16).dp
                                                )
                                            )
                                        }
                                    }
                                }
                                // A 16dp gap follows every cell, including the last one in a row,
                                // so a full row spans maxVisible * (itemSize + 16) dp.
                                Spacer(modifier = Modifier.width(16.dp))
                            }

                        }
                    }

                    // This is the vertical gap between rows, which is scaled, unlike the fixed
                    // 16dp horizontal gap.
                    Spacer(modifier = Modifier.height(scaleSize(8).dp))
                }
            }


        }

    }

}
