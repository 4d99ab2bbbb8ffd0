/*
 * Renders the shop's name-color section: a bold title, then a grid of the view model's featured
 * items, each a square tile with the word "Player" drawn in the color that ColorPalette maps from
 * the item's id. Tile size comes from the available width, so that maxVisible tiles and their 16
 * dp gaps fill a row. Unbought tiles carry a coin price tag, and tapping one plays the button
 * sound and then calls selectItem in a coroutine. Bought tiles are dimmed and ignore taps.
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
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.material.Text
import app.ads.SoundManager
import app.core.ColorPalette
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.launch
import kotlin.math.ceil
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.CircleShape

@Composable
fun ShopViewUsernameColor(appViewModel: AppViewModel, viewModel:ShopViewModel){
    // The scope is tied to this composable, so selectItem calls launched from taps are cancelled
    // when it leaves the composition.
    val scope = rememberCoroutineScope()
    BoxWithConstraints{
        // The width is padded by 32 before the gaps are subtracted, so tiles come out slightly
        // wider than an exact fit to maxWidth.
        val maxWidthDouble = maxWidth.value + 32
        val featuredSize = viewModel.featuredItems.value.size
        // Rounds up so a partial last row still gets drawn; for example, 7 items with maxVisible 3
        // gives ceil(2.33) = 3 rows.
        val maxRows = ceil(featuredSize.toDouble() / viewModel.maxVisible);
        // There are maxVisible + 1 gaps of 16 per row. For example, with maxWidth 360 and
        // maxVisible 3: (392 - 64) / 3 ≈ 109.3 dp per tile.
        val box = (maxWidthDouble - (viewModel.maxVisible + 1) * 16)/viewModel.maxVisible
        val boxF = box.dp
        Column(verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Column(modifier = Modifier.padding(top = scaleSize(16).dp)) {
                Text(
                    stringResource(id = R.string.SHOP_NAME_COLOR_SECTION),
                    color = Color.White, fontSize = scaleSize(20).sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(scaleSize(16).dp))
                // Items are laid out in rows of maxVisible entries
                for(r in 0 until maxRows.toInt()) {
                    val start = r * viewModel.maxVisible
                    // end is inclusive, so the range start..end holds exactly maxVisible indices.
                    val end = start + viewModel.maxVisible-1;
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        for (i in start..end) {
                            // Stops the last, partial row at the end of the list; with 7 items and
                            // maxVisible 3, row 2 spans 6..8 and breaks at 7.
                            if(i>=viewModel.featuredItems.value.size) break;
                            val item = viewModel.featuredItems.value[i];
                            var clickModifier: Modifier = Modifier;
                            if(!item.isBought){
                                clickModifier = Modifier.clickable {
                                    SoundManager.instance.playButton();
                                    scope.launch{
                                        // The list is indexed again at tap time rather than using
                                        // the captured item, so the selection is whatever sits at
                                        // index i when the tap happens.
                                        viewModel.selectItem(viewModel.featuredItems.value[i])
                                    }

                                }
                            }
                            // The outer box gets the click modifier only for unbought items, so
                            // bought tiles have no tap handling at all.
                            Box(modifier = Modifier.size(boxF, boxF).then(clickModifier), contentAlignment = Alignment.CenterStart) {
                                var boughtModifier: Modifier = Modifier;
                                if(item.isBought)
                                    // Half opacity applies to the inner tile only, not to the
                                    // price tag, which bought items never show anyway.
                                    boughtModifier = Modifier.alpha(0.5f);
                                Box(modifier = Modifier.size(boxF, boxF).clip(CircleShape).background(Color.DarkGray).then(boughtModifier), contentAlignment = Alignment.CenterStart) {
                                    Text("Player",modifier= Modifier.align(Alignment.Center), color = ColorPalette.colorOf(item.id), fontSize = scaleSize(16).sp, fontWeight = FontWeight.Bold)
                                }
                                if(!item.isBought){
                                    // The price tag is aligned to the end of the tile and overlays
                                    // the colored name preview.
                                    Row(modifier = Modifier.clip(CircleShape).align(Alignment.CenterEnd).background(Color.Gray).padding(start = scaleSize(8).dp, top = scaleSize(1).dp , end = scaleSize(8).dp, bottom = scaleSize(1).dp), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                                        Text(item.price.toString(), color=Color.White, fontSize = scaleSize(14).sp, fontWeight = FontWeight.Bold)
                                        Spacer(modifier = Modifier.width(scaleSize(4).dp))
                                        Image(painterResource(R.drawable.ic_coin), contentDescription = null, modifier = Modifier.size(scaleSize(16).dp, scaleSize(16).dp))
                                    }
                                }
                            }
                            // This gap is a fixed 16 dp, not scaled, to match the 16 per gap in
                            // the tile-width formula.
                            Spacer(modifier = Modifier.width(16.dp))
                        }
                    }
                    Spacer(modifier = Modifier.height(scaleSize(8).dp))
                }
            }
        }
    }
}
