/*
 * Draws a player header row from appViewModel.config: an image with an optional icon overlapping
 * it, the title in a palette colour, a trophy with a count, and an edit icon. Every size goes
 * through scaleSize, so the whole layout scales together. Null config fields fall back to empty
 * strings or zero.
 */
package playerui

import androidx.compose.foundation.Image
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
    // A missing icon name becomes an empty string. The id returned by getDrawableId is drawn only
    // when it is 0 or more, so a negative id hides the icon.
    val iconPngName = data?.iconName?.lowercase() ?: ""
    val arrow = DrawableResolver.getDrawableId(iconPngName, context)
    val color = data?.colorName ?: ""

    // The whole row is lifted by scaleSize(25) dp, so it draws above its laid-out position.
    Row(
        modifier = modifier.offset(y = (-scaleSize(25)).dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // resolveOrPlaceholder receives an empty name when config or imageName is null.
            Image(
                painter = painterResource(
                    id = DrawableResolver.resolveOrPlaceholder(
                        data?.imageName ?: "", context
                    )
                ),
                contentDescription = null,
                modifier = Modifier.size(scaleSize(80).dp)
            )
            if (arrow >= 0)
                // The offset moves only the drawing, not the layout. Shifting right and up by
                // scaleSize(25) dp each makes the icon, laid out below the image, overlap the
                // image's lower right.
                Image(
                    painter = painterResource(id = arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(scaleSize(35).dp)
                        .offset(
                            x = scaleSize(25).dp,
                            y = (-scaleSize(25)).dp,
                        )
                )
        }
        Spacer(Modifier.width(scaleSize(8).dp))
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The colour comes from ColorPalette.colorOf using config's colorName, or an empty
            // name when none is set.
            Text(
                text = data?.title ?: "",
                color = (ColorPalette.colorOf(color)),
                fontSize = scaleSize(20).sp,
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
                    modifier = Modifier.size(scaleSize(30).dp)
                )
                Spacer(Modifier.width(scaleSize(4).dp))
                // A null config or count shows 0.
                Text(
                    text = "${data?.count ?: 0}",
                    color = Color.i(),
                    fontSize = scaleSize(30).sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.width(scaleSize(8).dp))
        // The edit icon is drawn only; no click handler is attached here.
        Image(
            painter = painterResource(id = R.drawable.ic_edit),
            contentDescription = null,
            modifier = Modifier.size(scaleSize(30).dp)
        )

    }
}
