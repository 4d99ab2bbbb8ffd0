/*
 * Draws one row of a private-game player list. The row shows an avatar with an optional small
 * overlay, the player's name in their own color and a trophy count. When the caller allows it and
 * the player is pending, it also shows accept and refuse buttons. Sizes go through scaleSize
 * before becoming dp or sp, so the row follows whatever factor that function applies. While the
 * player is pending, every element except the two buttons is drawn at 0.75 alpha, so those rows
 * look dimmed but the buttons stay at full strength.
 */
package app.ui.garrevo

import app.core.ColorPalette
import app.core.DrawableResolver
import app.display.scaleSize
import com.velteno.common.network.model.Player
import app.nav.AppViewModel
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velteno.jallalor.R

/**
 * Holds no state of its own: everything is read from player on each recomposition, and the two
 * callbacks run only from the buttons' click handlers.
 */
@Composable
fun GarreVoPlayerCell(
    appViewModel: AppViewModel,
    player: Player,
    showActions: Boolean,
    didAccept: () -> Unit,
    didRefuse: () -> Unit
) {
    // Small badge shown over the avatar; AI players have none
    val drawableId = if (!player.ai) {
        // Human players are looked up by their lowercased avatar name; AI players get -1, which
        // the drawableId >= 0 check below uses to skip the overlay entirely.
        DrawableResolver.getDrawableId(
            name = player.countryCode.lowercase(),
            context = LocalContext.current
        )
    } else {
        -1
    }
    // The main avatar always has an image: humans go through resolveOrPlaceholder on their avatar
    // asset, and AI players always get ic_ai.
    val drawableAssetId = if (!player.ai) {
        DrawableResolver.resolveOrPlaceholder(
            name = player.picture,
            context = LocalContext.current
        )
    } else {
        R.drawable.ic_ai
    }

    // Fixed row height of 50 scaled units, leaving room for the 40-unit avatar and the 35-unit
    // buttons.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(scaleSize(50).dp)
            .padding(start = scaleSize(16).dp, end = scaleSize(16).dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box {
            Image(
                painter = painterResource(id = drawableAssetId),
                contentDescription = null,
                modifier = Modifier
                    .size(scaleSize(40).dp)
                    .alpha(
                        if (player.isWaiting) {
                            // Pending players are dimmed to three quarters opacity; the same rule
                            // repeats on the name, the trophy icon and the count.
                            0.75f
                        } else {
                            1f
                        }
                    )
            )
            // Only non-negative ids reach painterResource, so AI rows never draw the overlay.
            if (drawableId >= 0) {
                Image(
                    painter = painterResource(id = drawableId),
                    contentDescription = null,
                    modifier = Modifier
                        .size(scaleSize(16).dp)
                        .align(Alignment.BottomEnd)
                        .alpha(
                            if (player.isWaiting) {
                                0.75f
                            } else {
                                1f
                            }
                        )
                )
            }
        }

        // This gap is a plain 16dp; the other gaps in the row pass through scaleSize.
        Spacer(Modifier.width(16.dp))

        //Name
        Text(
            modifier = Modifier
                .alpha(
                    if (player.isWaiting) {
                        0.75f
                    } else {
                        1f
                    }
                ),
            text = player.username,
            color = ColorPalette.colorOf(player.usernameColor),
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold
        )

        // The weighted spacer takes all leftover width, so the name stays at the start and the
        // trophies and buttons are pushed to the end.
        Spacer(modifier = Modifier.weight(1f))

        //Trophies
        Image(
            painter = painterResource(id = R.drawable.ic_trophy),
            contentDescription = null,
            modifier = Modifier
                .size(scaleSize(25).dp)
                .alpha(
                    if (player.isWaiting) {
                        0.75f
                    } else {
                        1f
                    }
                )
        )
        Spacer(Modifier.width(scaleSize(16).dp))
        // The count gets a fixed 80-unit width so the trophy column keeps the same width whether
        // the number has one digit or five.
        Text(
            modifier = Modifier
                .width(scaleSize(80).dp)
                .alpha(
                    if (player.isWaiting) {
                        0.75f
                    } else {
                        1f
                    }
                ),
            text = "${player.score}",
            color = Color.White,
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )

        // Both conditions must hold: with showActions false, or once the player is no longer
        // pending, the row ends at the trophy count and neither callback can be reached.
        if (showActions && player.isWaiting) {

            Spacer(Modifier.width(scaleSize(16).dp))

            //Accept
            Image(
                painter = painterResource(id = R.drawable.ic_accept),
                contentDescription = null,
                modifier = Modifier
                    .size(scaleSize(35).dp)
                    .clickable(onClick = { didAccept() })
            )

            Spacer(Modifier.width(scaleSize(10).dp))

            //Refuse
            Image(
                painter = painterResource(id = R.drawable.ic_refuse),
                contentDescription = null,
                modifier = Modifier
                    .size(scaleSize(35).dp)
                    .clickable(onClick = { didRefuse() })
            )
        }
    }
}
