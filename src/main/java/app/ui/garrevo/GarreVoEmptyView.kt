/*
 * Shows the private-rooms empty state: a centered message with a circular, bordered refresh button
 * below it. Tapping the button plays the button sound and then calls viewModel.getPrivateGames()
 * in a coroutine tied to this composable. Nothing is returned to this view; any new games reach
 * the screen only through state that the view model updates.
 */
package app.ui.garrevo

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R
import kotlinx.coroutines.launch

@Composable
fun GarreVoEmptyView(
    appViewModel: AppViewModel,
    viewModel: GarreVoViewModel,
) {
    // The scope is remembered across recompositions and is cancelled when this view leaves
    // composition, so an unfinished refresh stops with it.
    val coroutineScope = rememberCoroutineScope()
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(id = R.string.PRIVATE_ROOMS_EMPTY_STATE),
            color = Color.White,
            fontSize = 20.scaleSize().sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )

        // Every size goes through scaleSize before becoming dp or sp, so spacing and text scale by
        // the same factor.
        Spacer(modifier = Modifier.height(32.scaleSize().dp))

        // Modifier order matters here: clip comes before clickable so the ripple stays inside the
        // circle, and padding comes after clickable so the padded area also responds to taps.
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .border(3.scaleSize().dp, Color.White, CircleShape)
                .clickable {
                    // The sound plays at once on tap, before the fetch is launched.
                    SoundManager.instance.playButton()
                    coroutineScope.launch {
                        // Each tap launches a separate coroutine, and nothing here ignores
                        // repeated taps, so fast tapping starts several fetches.
                        viewModel.getPrivateGames()
                    }
                }
                .padding(
                    start = 32.scaleSize().dp,
                    top = 10.scaleSize().dp,
                    end = 32.scaleSize().dp,
                    bottom = 10.scaleSize().dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(R.string.PRIVATE_ROOMS_REFRESH),
                color = Color.White,
                fontSize = 20.scaleSize().sp,
                fontWeight = FontWeight.Bold,
            )
        }

    }
}
