/*
 * Shows an empty-state message for private rooms, with a circular, bordered refresh button beneath
 * it. Tapping the button plays a button sound and then asks GarreVoViewModel to load private games
 * again, in a coroutine tied to this composable. Every text size and spacing value passes through
 * DimensionUtils.scaleLinear before it becomes sp or dp.
 */
package app.garrevo

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.launch

@Composable
fun GarreVoEmptyView(appViewModel: AppViewModel, viewModel: GarreVoViewModel) {
    // This scope is remembered across recompositions and is cancelled when the view leaves the
    // composition, which also cancels any load started from a tap.
    val coroutineScope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(R.string.PRIVATE_ROOMS_EMPTY_STATE),
            color = Color.i(),
            fontSize = DimensionUtils.scaleLinear(20).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height(DimensionUtils.scaleLinear(32).dp))

        // Modifier order matters here. Clip comes first so the press ripple stays inside the
        // circle. Padding comes last, so it sits inside both the border and the clickable area,
        // and the whole pill responds to taps.
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .border(
                    width = DimensionUtils.scaleLinear( 3).dp,
                    color = Color.i(),
                    shape = CircleShape
                )
                .clickable {
                    // The sound call comes before the launch, so it plays without waiting for the
                    // load to start or finish.
                    SoundManager.getInstance().playButton()
                    // Launching keeps the click handler from blocking. Nothing here stops repeated
                    // taps from each starting another load.
                    coroutineScope.launch {
                        viewModel.loadPrivateGames()
                    }
                }
                .padding(
                    start = DimensionUtils.scaleLinear(32).dp,
                    top = DimensionUtils.scaleLinear(10).dp,
                    end = DimensionUtils.scaleLinear(32).dp,
                    bottom = DimensionUtils.scaleLinear(10).dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.PRIVATE_ROOMS_REFRESH),
                color = Color.i(),
                fontSize = DimensionUtils.scaleLinear(20).sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
