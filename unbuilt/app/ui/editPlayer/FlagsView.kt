/*
 * Draws a grid of country flags from viewModel.flags, with the cell size worked out from the
 * available width. Tapping a cell plays the button sound, then launches a coroutine that toggles
 * an owned flag or selects an unowned one. Selected flags get a circular border, and unowned ones
 * show a price badge. Each flag image is looked up from the item's lowercased itemId through
 * CountryFlags. The list is read again from flags.value on each access, including inside click
 * handlers.
 */
package app.ui.editPlayer

import androidx.compose.foundation.Image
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
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import flags.CountryFlags
import java.util.Locale
import kotlin.math.ceil
import kotlinx.coroutines.launch
import app.ui.metrics.DimensionUtils
import app.ads.SoundManager
import app.viewmodel.AppViewModel

@Composable
fun FlagsView(
  appViewModel: AppViewModel,
  viewModel: FlagsViewModel,
) {
  // Scope tied to this composition, so toggle and select calls launched from clicks are cancelled
  // if FlagsView leaves the composition.
  val scope = rememberCoroutineScope()
  BoxWithConstraints {
    val maxWidth = this.maxWidth
    // Flags are laid out in rows of viewModel.columns() cells
    val rows = ceil(viewModel.flags.value.size.toDouble() / viewModel.columns()).toInt()
    val spacing = DimensionUtils.scaleLinear(16)
    val availableWidthDp: Dp = maxWidth + 32.dp
    // Splits the width among columns cells and columns + 1 gaps. If maxWidth is 328dp, spacing is
    // 16 and there are 4 columns, this gives (360 - 80) / 4 = 70dp per cell.
    val boxSize =
      (availableWidthDp - spacing.dp * (viewModel.columns() + 1).toFloat()) /
        viewModel.columns().toFloat()
    Column {
      Column(
        modifier = Modifier.padding(top = DimensionUtils.scaleLinear(16).dp),
      ) {
        repeat(rows) { row ->
          val startIndex = row * viewModel.columns()
          // endIndex is inclusive, so row 1 at 4 columns covers indices 4..7.
          val endIndex = startIndex + (viewModel.columns() - 1)
          Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.f,
            verticalAlignment = Alignment.f,
          ) {
            for (i in startIndex..endIndex) {
              // Ends the last, partial row once the indices run past the list.
              if (i >= viewModel.flags.value.size) break
              // isBought is captured when the cell is composed, but the flag passed on click is
              // re-read from flags.value at click time.
              val isBought = viewModel.flags.value[i].isBought
              val boxModifier =
                Modifier.size(boxSize, boxSize)
              Box(
                modifier = boxModifier.clickable {
                  SoundManager.Companion.getInstance().playButton()
                  scope.launch {
                    // Bought flags go to toggleFlag with isBy = false; all others go to
                    // selectFlag.
                    if (isBought) viewModel.toggleFlag(viewModel.flags.value[i], isBy = false) else viewModel.selectFlag(viewModel.flags.value[i])
                  }
                },
              ) {
                // An image is drawn only for a non-negative index; otherwise the cell shows no
                // flag image.
                val flagResId: Int =
                  CountryFlags.getFlagIndex(viewModel.flags.value[i].itemId.lowercase(Locale.ROOT), LocalContext.current)
                if (flagResId >= 0) {
                  Image(
                    painter = painterResource(flagResId),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize().then(
                      if (viewModel.isSelected(viewModel.flags.value[i].itemId)) Modifier.border(
                        DimensionUtils.scaleLinear(5).dp,
                        Color.i,
                        CircleShape,
                      ) else Modifier
                    ),
                  )
                }
                // Unbought flags get a pill-shaped price badge. clip comes before background so
                // that the fill takes the circular shape.
                if (!isBought) {
                  Row(
                    modifier = Modifier.clip(CircleShape).align(Alignment.a).background(Color.c).padding(
                      start = DimensionUtils.scaleLinear(8).dp,
                      top = DimensionUtils.scaleLinear(1).dp,
                      end = DimensionUtils.scaleLinear(8).dp,
                      bottom = DimensionUtils.scaleLinear(1).dp,
                    ),
                    horizontalArrangement = Arrangement.b,
                    verticalAlignment = Alignment.f,
                  ) {
                    Text(
                      text = viewModel.flags.value[i].price.toString(),
                      color = Color.i,
                      fontSize = DimensionUtils.scaleLinear(14).sp,
                      fontWeight = FontWeight.f,
                    )
                    Spacer(
                      modifier = Modifier.width(DimensionUtils.scaleLinear(4).dp),
                    )
                    Image(
                      painter = painterResource(2131231241),
                      contentDescription = null,
                      modifier = Modifier.size(DimensionUtils.scaleLinear(16).dp, DimensionUtils.scaleLinear(16).dp),
                    )
                  }
                }
              }
              // A gap follows each cell, the last one in a row included.
              Spacer(
                modifier = Modifier.width(spacing.dp),
              )
            }
          }
          // Vertical gap below each row, including the final row.
          Spacer(
            modifier = Modifier.height(DimensionUtils.scaleLinear(8).dp),
          )
        }
      }
    }
  }
}
