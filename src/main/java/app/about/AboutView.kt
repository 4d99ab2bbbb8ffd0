/*
 * Shows the About overlay: a translucent black backdrop over the full height, with a black rounded
 * panel centered at 60 percent of the available width. The panel holds a close icon and centered
 * text from a string resource with the version filled in. Icon, spacer and font sizes all multiply
 * one screen scale factor. Entering the view logs a screen event, and tapping the icon calls
 * clearOverlay on the view model.
 */
package app.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.ScreenTracker
import app.core.ScreenScale
import app.nav.AppViewModel
import com.velteno.jallalor.R

@Composable
fun AboutView(appViewModel: AppViewModel) {
    // remember has no keys, so the scale is read once when the view enters composition and a later
    // change to the shared value is not picked up while it stays shown.
    val scale = remember { ScreenScale.instance.scale }

    // The constant key makes tracking run once when the view enters composition, not on every
    // recomposition.
    LaunchedEffect(true) { ScreenTracker.trackScreen("about_view", "AboutView") }
    Surface(color= Color.Black.copy(alpha=0.4f), modifier = Modifier.fillMaxHeight())
    {
        BoxWithConstraints {
            // maxWidth comes from the incoming constraints, so the panel follows the space it is
            // given; for example, 400dp available gives a 240dp panel.
            val boxWidth = (maxWidth.value * 0.60).dp
            Surface(color= Color.Black, modifier = Modifier
                .width(boxWidth)
                .align(Alignment.Center)
                .clip(RoundedCornerShape(10.dp)), shape= RoundedCornerShape(5))
            {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically)
                {
                    Image(
                        painter = painterResource(id = R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size((30 * scale).dp, (30 * scale).dp)
                            .offset(x = -(6 * scale).dp, y = (6 * scale).dp)
                            .clickable(onClick = { appViewModel.clearOverlay() }))
                }
                Column(
                    modifier = androidx.compose.ui.Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                )
                {
                    // Surface stacks its children like a Box, so this Column also starts at the
                    // panel top; this spacer keeps the text below the close icon row.
                    Spacer(modifier = Modifier.height((32 * scale).dp))
                    var appVersion = "2.1.19"
                    // The version string fills the format argument of ABOUT_CONTENT.
                    val aboutText = stringResource(R.string.ABOUT_CONTENT, appVersion)
                    Text(
                        text = aboutText,
                        color = Color.White,
                        textAlign = TextAlign.Center,
                        fontWeight = FontWeight.Normal,
                        fontSize = (17 * scale).sp
                    )
                    Spacer(modifier = Modifier.height((16 * scale).dp))
                }
            }
        }
    }
}
