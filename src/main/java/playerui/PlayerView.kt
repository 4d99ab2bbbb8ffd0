/*
 * Draws a player header row from appViewModel.config: an image with an optional icon overlapping
 * it, the username in its colour, a trophy with the score, and an edit icon that opens the edit-player popup. Every size goes
 * through scaleSize, so the whole layout scales together. Null config fields fall back to empty
 * strings or zero.
 */
package playerui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.ColorPalette
import app.core.DrawableResolver
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R

@Composable
fun PlayerView(appViewModel: AppViewModel, modifier: Modifier) {
    val context = LocalContext.current
    val data = appViewModel.config.value
    // A missing country code becomes an empty string. The id returned by getDrawableId is drawn
    // only when it is 0 or more, so a negative id hides the icon.
    val iconPngName = data?.countryCode?.lowercase() ?: ""
    val arrow = DrawableResolver.getDrawableId(iconPngName, context)
    val color = data?.usernameColor ?: ""

    // The whole row is lifted by scaleSize(25) dp, so it draws above its laid-out position.
    Row(
        modifier = modifier.offset(y = (-25.scaleSize()).dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // resolveOrPlaceholder receives an empty name when config or picture is null.
            Image(
                painter = painterResource(
                    id = DrawableResolver.resolveOrPlaceholder(
                        data?.picture ?: "", context
                    )
                ),
                contentDescription = null,
                modifier = Modifier.size(80.scaleSize().dp)
            )
            if (arrow >= 0)
                // The offset moves only the drawing, not the layout. Shifting right and up by
                // scaleSize(25) dp each makes the icon, laid out below the image, overlap the
                // image's lower right.
                Image(
                    painter = painterResource(id = arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(35.scaleSize().dp)
                        .offset(
                            x = 25.scaleSize().dp,
                            y = (-25.scaleSize()).dp,
                        )
                )
        }
        Spacer(Modifier.width(8.scaleSize().dp))
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The colour comes from ColorPalette.colorOf using config's usernameColor, or an empty
            // name when none is set.
            Text(
                text = data?.username ?: "",
                color = (ColorPalette.colorOf(color)),
                fontSize = 20.scaleSize().sp,
                fontWeight = FontWeight.Bold
            )
            // Stats row
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_trophy),
                    contentDescription = null,
                    modifier = Modifier.size(30.scaleSize().dp)
                )
                Spacer(Modifier.width(4.scaleSize().dp))
                // A null config shows 0.
                Text(
                    text = "${data?.score ?: 0}",
                    color = Color.White,
                    fontSize = 30.scaleSize().sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.width(8.scaleSize().dp))
        // The edit icon opens the edit-player popup.
        Image(
            painter = painterResource(id = R.drawable.ic_edit),
            contentDescription = null,
            modifier = Modifier.size(30.scaleSize().dp)
                .clickable { appViewModel.setOverlay(AppViewModel.Scene.EditPlayer) }
        )

    }
}
