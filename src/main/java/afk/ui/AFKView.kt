package afk.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.gameboard.coroutines.GameViewModel
import app.ui.metrics.scaleLinear
import app.nav.AppViewModel
import app.multiplayer.Game
import com.velteno.jallalor.R

/**
 * appViewModel is not read in the body; the button clears the view model's AFK flag and acts on
 * the Game singleton's deal.
 */
@Composable
fun AFKView(appViewModel: AppViewModel, viewModel: GameViewModel) {

    // The surface fills the width at 80% black so the game behind stays faintly visible while the
    // overlay blocks it.
    Surface(
        modifier = Modifier
            .fillMaxWidth(),
        color = Color.Black.copy(alpha = 0.8F)

    ) {
        Column(
            Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Horizontal padding and font size go through scaleLinear so the text
            // scales with the screen like the rest of the layout.
            Text(
                stringResource(R.string.AFK_DESC),
                modifier = Modifier.padding(
                    start = 32.scaleLinear().dp,
                    end = 32.scaleLinear().dp
                ),
                color = Color.White,
                fontSize = 18.scaleLinear().sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(32.scaleLinear().dp))
            // A 50% corner radius gives a pill shape; the same shape is reused for clip and border
            // so the outline follows the clipped edge.
            val ROUNDED = RoundedCornerShape(50)
            // Clip comes before clickable so the touch ripple stays inside the rounded shape, and
            // padding comes after clickable so the padded area also takes taps.
            Row(
                Modifier.clip(ROUNDED).border(1.dp, Color.White, ROUNDED)
                    .background(Color.Black.copy(alpha = 0.5F))
                    .clickable {
                        viewModel.isPassVisible.value = false
                        // Ready the next deal unless the game is over (the deal's ready flag)
                        if (!Game.instance.deal.ready) {
                            // onFinish sends Ready only while the deal waits for the players, so
                            // a tap at any other time, or a repeated tap, readies nothing.
                            Game.instance.deal.onFinish()
                        }
                    }
                    .padding(
                        start = 32.scaleLinear().dp,
                        top = 10.scaleLinear().dp,
                        end = 32.scaleLinear().dp,
                        bottom = 10.scaleLinear().dp
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.AFK_BUTTON),
                    color = Color.White,
                    fontSize = 18.scaleLinear().sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
