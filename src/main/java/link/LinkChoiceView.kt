/*
 * Composes a centered column with a description and two bordered buttons. One button calls the
 * view model's retrieve and the other its override, and each plays the button sound first. Every
 * size is multiplied by the screen scale, which is read once and held with remember. For example,
 * a scale of 1.5 turns the 32 dp spacers into 48 dp and the 17 sp description text into 25.5 sp.
 */
package link

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.core.ScreenScale
import app.nav.AppViewModel
import ui.home.link.LinkViewModel
import com.velteno.jallalor.R
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign

@Composable
fun LinkChoiceView(appViewModel: AppViewModel, viewModel: LinkViewModel) {
    // remember keeps the scale from the first composition, so a later change to
    // ScreenScale.instance.scale is not picked up while this view stays composed.
    val scale = remember { ScreenScale.instance.scale }

    Column(
        modifier = Modifier.padding(end = (16 * scale).dp, start = (16 * scale).dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height((32 * scale).dp))

        Text(
            text = stringResource(R.string.LINK_CHOICE_DESC),
            fontSize = (17 * scale).sp,
            color = Color.White,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Center
        )

        Spacer(Modifier.height((32 * scale).dp))

        // Modifier order matters here. Clip comes before border so the outline follows the shape.
        // Clickable comes before padding, so taps on the padded area also count. The inner padding
        // keeps the label away from the border.
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .border(
                    width = (3 * scale).dp,
                    color = Color.White,
                    shape = CircleShape
                )
                .clickable {
                    SoundManager.instance.playButton()
                    viewModel.retrieve()
                }
                .padding(
                    start = (32 * scale).dp,
                    end = (32 * scale).dp,
                    top = (10 * scale).dp,
                    bottom = (10 * scale).dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.LINK_RETRIEVE_BUTTON),
                fontSize = (18 * scale).sp,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height((16 * scale).dp))

        // Uses the same layout as the retrieve button, and only the label and the override call
        // differ. Any style change has to be made to both buttons.
        Row(
            modifier = Modifier
                .clip(CircleShape)
                .border(
                    width = (3 * scale).dp,
                    color = Color.White,
                    shape = CircleShape
                )
                .clickable {
                    SoundManager.instance.playButton()
                    viewModel.override()
                }
                .padding(
                    start = (32 * scale).dp,
                    end = (32 * scale).dp,
                    top = (10 * scale).dp,
                    bottom = (10 * scale).dp
                ),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.LINK_OVERRIDE_BUTTON),
                fontSize = (18 * scale).sp,
                color = Color.White,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height((16 * scale).dp))
    }
}
