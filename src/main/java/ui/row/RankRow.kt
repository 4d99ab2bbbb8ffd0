/*
 * One row of the online ranking: the position, the avatar with the country flag on top, the name in
 * the player's colour and the score; the current player's row has its own background.
 */
package ui.row

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.ColorPalette
import app.core.DrawableResolver
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.common.network.model.Player

/**
 * The position is printed as given, with no offset added.
 */
@Composable
fun rankRow(appViewModel: AppViewModel, player: Player, position: Int, isCurrentPlayer: Boolean) {
    val context = LocalContext.current
    // The flag is looked up by the country code in lowercase, for example "FR" becomes "fr". It is
    // drawn only when the returned id is not negative.
    val flag = DrawableResolver.getDrawableId(player.countryCode.lowercase(), context)
    // The background is chosen per row, DarkGray for the current player and Black for everyone
    // else, so that row stands out in the list.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(scaleSize(50).dp)
            .background(if (isCurrentPlayer) Color.DarkGray else Color.Black),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A fixed width of 60 with centred text keeps the positions in one column, whether they
        // have one digit or three.
        Text(
            modifier = Modifier.width(scaleSize(60).dp),
            text = position.toString(),
            textAlign = TextAlign.Center,
            color = Color.White,
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold
        )
        // The flag is drawn after the avatar, so it sits on top of it in the bottom-right corner
        // of the 45 avatar box.
        Box(contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(DrawableResolver.resolveOrPlaceholder(player.picture, context)),
                contentDescription = null,
                modifier = Modifier.size(scaleSize(45).dp)
            )
            if (flag >= 0) {
                Image(
                    painter = painterResource(flag),
                    contentDescription = null,
                    modifier = Modifier.size(scaleSize(16).dp).align(Alignment.BottomEnd)
                )
            }
        }
        Spacer(modifier = Modifier.width(scaleSize(16).dp))
        // Here fillMaxWidth(0.6f) takes 60% of the width still free after the position, avatar and
        // spacer. With maxLines 1 and no overflow set, a long name is cut off rather than ending
        // in an ellipsis.
        Text(
            modifier = Modifier.fillMaxWidth(0.6f),
            text = player.username,
            color = ColorPalette.colorOf(player.usernameColor),
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
        // The weighted spacer takes whatever width is left, which pushes the score against the
        // right edge whatever the name's length.
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = player.score.toString(),
            color = Color.White,
            fontSize = scaleSize(18).sp,
            fontWeight = FontWeight.Bold
        )
        // A trailing scaled 16 keeps the score off the row's right edge.
        Spacer(modifier = Modifier.width(scaleSize(16).dp))
    }
}
