/*
 * Lays out the flag catalogue as a grid of tappable tiles inside a Compose screen. The column
 * count comes from FlagsViewModel, and the row count and tile size are derived from the available
 * width. Each tile reads its entry from viewModel.flags, draws the resolved flag image with a
 * white circular border when selected, and overlays a price-and-coin badge while the flag is not
 * bought. A tap plays the button sound and then hands the entry to either updateBought or select
 * on the view model.
 */
package app.editplayer

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.Image
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight
import app.ads.SoundManager
import com.velteno.jallalor.R
import app.nav.AppViewModel
import kotlinx.coroutines.launch
import app.display.scaleSize
import app.core.DrawableResolver
import kotlin.math.ceil

@Composable
fun FlagsView(
    appViewModel: AppViewModel,
    viewModel: FlagsViewModel
) {
    val spacing = scaleSize(16)
    // Tied to this composition, so click coroutines launched from it are cancelled when FlagsView
    // leaves the composition.
    val scope = rememberCoroutineScope()
    
    BoxWithConstraints {
        // maxWidth.value is the width in dp, and 32 is added on top of it before spacing is
        // subtracted.
        val estimatedWidth = maxWidth.value + 32

        val columns = viewModel.columns()
        // Partial rows round up. For example, 10 flags in 4 columns gives 2.5, so 3 rows, with the
        // last row holding 2 tiles.
        val rows = ceil(viewModel.flags.value.size.toDouble() / columns)
        // Removes one gap per column plus an outer gap, then splits the rest evenly. For example,
        // if scaleSize(16) gives 16 and maxWidth is 328, then (360 - 5 * 16) / 4 = 70 per tile.
        val itemSize = ((estimatedWidth - (columns + 1) * spacing) / columns)
        
        Column {
            Column(
                modifier = Modifier
                    .padding(top = scaleSize(16).dp)
            ) {
                for (i in 0 until rows.toInt()) {
                    val startIndex = columns * i
                    // endIndex is inclusive, so each row spans exactly columns indices before the
                    // bounds check below trims the last row.
                    val endIndex = startIndex + (columns - 1)

                    Row(modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically) {

                        for (j in startIndex..endIndex) {
                            // Stops the final, shorter row once the list runs out, so indexing
                            // flags never goes past its end.
                            if (j >= viewModel.flags.value.size) break

                            val flag = viewModel.flags.value[j]
                            // Captured when the tile is composed. The click branch is chosen from
                            // this snapshot, not from the entry fetched inside the coroutine.
                            val isBought = flag.isBought
                            
                            Box(
                                modifier = Modifier
                                    .size(itemSize.dp, itemSize.dp)
                                    .clickable {
                                        SoundManager.instance.playButton()
                                        // Bought flags are passed to updateBought with false, and
                                        // flags not yet bought are passed to select.
                                        scope.launch {
                                            // The item is looked up again when the click is handled
                                            if (isBought) {
                                                viewModel.updateBought(viewModel.flags.value[j], false)
                                            } else {
                                                viewModel.select(viewModel.flags.value[j])
                                            }
                                        }
                                    }
                            ) {
                                val context = LocalContext.current
                                val resourceId = DrawableResolver.getDrawableId(
                                    flag.itemId.lowercase(),
                                    context
                                )
                                
                                // The image is drawn only for a non-negative id. Otherwise the
                                // tile shows just its badge, if any, over an empty box.
                                if (resourceId >= 0) {
                                    // Selection is checked by itemId, so the border tracks the
                                    // view model's selection rather than this tile's list
                                    // position.
                                    val isSelected = viewModel.isSelected(flag.itemId)
                                    val borderModifier = if (isSelected) {
                                        Modifier.border(scaleSize(5).dp, Color.White, CircleShape)
                                    } else {
                                        Modifier
                                    }
                                    
                                    Image(
                                        painter = painterResource(resourceId),
                                        contentDescription = null,
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .then(borderModifier)
                                    )
                                }

                                // Only flags not yet bought show the rounded dark price badge
                                // pinned to the bottom centre of the tile.
                                if (!isBought) {
                                    Row(
                                        modifier = Modifier
                                            .clip(CircleShape)
                                            .align(Alignment.BottomCenter)
                                            .background(Color.DarkGray)
                                            .padding(
                                                start = scaleSize(8).dp,
                                                end = scaleSize(8).dp,
                                                top = scaleSize(1).dp,
                                                bottom = scaleSize(1).dp
                                            ),
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            text = flag.price.toString(),
                                            color = Color.White,
                                            fontSize = scaleSize(14).sp,
                                            fontWeight = FontWeight.Bold
                                        )

                                        Spacer(modifier = Modifier.width(scaleSize(4).dp))
                                        
                                        // Coin icon
                                        Image(
                                            painter = painterResource(R.drawable.ic_coin),
                                            contentDescription = null,
                                            modifier = Modifier.size(scaleSize(16).dp, scaleSize(16).dp)
                                        )
                                    }
                                }
                            }

                            // The gap follows every tile, including the last in a row, and uses
                            // the same spacing value that went into the itemSize calculation.
                            Spacer(Modifier.width(spacing.dp))
                        }
                    }

                    // A fixed vertical gap separates consecutive rows, independent of the
                    // horizontal spacing.
                    Spacer(Modifier.height(scaleSize(8).dp))
                }
            }
        }
    }
}
