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
import app.gameboard.ActivityHost
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import jallalor.game.GameController
import com.velteno.jallalor.R

/**
 * Neither parameter is read in the body; the only action goes through the GameController
 * singleton.
 */
@Composable
fun AFKView(appViewModel: AppViewModel, viewModel: ActivityHost) {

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
            // Horizontal padding and font size go through DimensionUtils.scaleLinear so the text
            // scales with the screen like the rest of the layout.
            Text(
                stringResource(R.string.AFK_DESC),
                modifier = Modifier.padding(
                    start = DimensionUtils.scaleLinear(32).dp,
                    end = DimensionUtils.scaleLinear(32).dp
                ),
                color = Color.White,
                fontSize = DimensionUtils.scaleLinear(18).sp,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(DimensionUtils.scaleLinear(32).dp))
            // A 50% corner radius gives a pill shape; the same shape is reused for clip and border
            // so the outline follows the clipped edge.
            val ROUNDED = RoundedCornerShape(50)
            // Clip comes before clickable so the touch ripple stays inside the rounded shape, and
            // padding comes after clickable so the padded area also takes taps.
            Row(
                Modifier.clip(ROUNDED).border(1.dp, Color.White, ROUNDED)
                    .background(Color.Black.copy(alpha = 0.5F))
                    .clickable {
                        // Deal the next hand unless the current one is already dealt
                        if (!GameController.getInstance().getDeal().isDealt()) {
                            // Dealing is only triggered when the current deal reports it is not
                            // dealt, so repeated taps after the deal never call dealNext a second
                            // time.
                            GameController.getInstance().getDeal().dealNext()
                        }
                    }
                    .padding(
                        start = DimensionUtils.scaleLinear(32).dp,
                        top = DimensionUtils.scaleLinear(10).dp,
                        end = DimensionUtils.scaleLinear(32).dp,
                        bottom = DimensionUtils.scaleLinear(10).dp
                    ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    stringResource(R.string.AFK_BUTTON),
                    color = Color.White,
                    fontSize = DimensionUtils.scaleLinear(18).sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
