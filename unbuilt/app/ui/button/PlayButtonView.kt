/*
 * Draws a circular-clipped, bordered PLAY button inside a full-width column shifted down by the
 * given height, with a spacer below it. Tapping the button starts the game through ActivityHost,
 * but only while the current deal has seats. Every size passes through DimensionUtils.scaleLinear
 * before it becomes dp or sp, so the button scales with the screen.
 */
package app.ui.button

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.metrics.DimensionUtils
import app.gameboard.ActivityHost
import app.viewmodel.AppViewModel
import jallalor.game.GameController
import com.velteno.jallalor.R

/**
 * height is read as dp and moves the whole column down; it does not size anything.
 */
@Composable
fun PlayButtonView(appViewModel: AppViewModel, viewModel : ActivityHost, height : Int) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .offset(y = height.dp),
        verticalArrangement = Arrangement.a(),
        horizontalAlignment = Alignment.e()
    ) {
        // Modifier order matters: clip comes first so the border and half-transparent background
        // follow the circle, and clickable sits before padding so the padded area also takes taps.
        Row(modifier = Modifier
            .clip(CircleShape)
            .border(DimensionUtils.scaleLinear(1).dp, Color.i(), CircleShape)
            .background(Color.a().copy(alpha = 0.5f))
            .clickable(onClick = {
                if (!GameController.instance.deal!!.seats.isEmpty()) {
                    // The deal must exist at tap time because of the !!; with no seats the tap is
                    // ignored.
                    viewModel.startGame()
                }
            })
            .padding(
                start = DimensionUtils.scaleLinear(32).dp,
                top = DimensionUtils.scaleLinear(10).dp,
                end = DimensionUtils.scaleLinear(32).dp,
                bottom = DimensionUtils.scaleLinear(10).dp
            ),
            horizontalArrangement = Arrangement.b(),
            verticalAlignment = Alignment.f()
        ) {
            // Shows the localized PLAY string at 18 scaled sp.
            Text(
                text = stringResource(R.string.PLAY),
                fontSize = DimensionUtils.scaleLinear(18).sp,
                fontWeight = FontWeight.f(),
                color = Color.i(),
            )
        }

        // Reserves 120 scaled dp under the button inside the offset column.
        Spacer(modifier = Modifier.height(DimensionUtils.scaleLinear(120).dp))
    }
}
