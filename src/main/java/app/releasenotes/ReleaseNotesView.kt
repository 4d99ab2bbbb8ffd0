/*
 * Shows a dismissible release-notes card centred over a dimmed full-screen backdrop. The title and
 * message come from string resource ids held by AppViewModel. It logs a view event when the view
 * enters composition and updates LocalSettings flags when it leaves. All icon sizes, spacings and
 * font sizes grow linearly with one screen-scale factor read once.
 */
package app.releasenotes

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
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
import app.ads.Analytics
import app.ads.LocalSettings
import app.core.ScreenScale
import app.nav.AppViewModel
import com.velteno.jallalor.R
import java.util.Locale

@Composable
fun ReleaseNotesView(appViewModel: AppViewModel) {
    // Remembered, so the factor is read only on first composition and later changes to ScreenScale
    // are ignored until the view re-enters composition; with a scale of 1.5 the title becomes
    // 23*1.5 = 34.5sp.
    val c = remember { ScreenScale.instance.scale }

    // The constant key makes the effect start once per entry into composition and dispose once on
    // leaving it.
    DisposableEffect(true) {
        Analytics.logScreenView("release_note_view", "ReleaseNotesView")

        // The flags are written when the view leaves composition, not when it appears, so they are
        // recorded however the view is removed; at most one flag is set per dismissal.
        onDispose {
            if (!LocalSettings.getInstance().didShowMessage) {
                LocalSettings.getInstance().didShowMessage = true
            } else if ("JALLALOR".lowercase(Locale.ROOT) == "president" && !LocalSettings.getInstance().getDidShowPresidentMessage()) {
                LocalSettings.getInstance().setDidShowPresidentMessage(true)
            }
        }
    }

    // Dimmed backdrop behind the release notes card
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        // maxWidth from the constraints sizes the card at 60% of the available width, e.g. 480dp
        // on an 800dp-wide screen.
        BoxWithConstraints {
            Surface(
                modifier = Modifier.width((maxWidth.value * 0.6).dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black
            ) {
                // Surface stacks its children on top of each other, so this Row and the Column
                // below both start at the card's top; End arrangement pins the icon to the
                // top-right corner.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // offset moves the icon 6*c left and down without changing its layout size;
                    // with c = 1 a 30dp icon sits 6dp in from the corner.
                    Image(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier.size((30 * c).dp, (30 * c).dp)
                            .offset(x = -(6 * c).dp, y = (6 * c).dp)
                            .clickable { appViewModel.clearOverlay() }
                    )
                }
                Column(
                    modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // This leading spacer keeps the title below the overlapping close icon.
                    Spacer(modifier = Modifier.height((32 * c).dp))
                    Text(
                        text = stringResource(appViewModel.getTitleRes()),
                        color = Color.White,
                        fontSize = (23 * c).sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    Spacer(modifier = Modifier.height((32 * c).dp))
                    // The message is start-aligned, while the title above it is centred.
                    Text(
                        text = stringResource(appViewModel.getMessageRes()),
                        color = Color.White,
                        fontSize = (16 * c).sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start
                    )
                    // The card wraps its content height, so this spacer sets the bottom margin.
                    Spacer(modifier = Modifier.height((32 * c).dp))
                }
            }
        }
    }
}
