/*
 * One player row of a list (the matchmaking wait shows the players as they arrive): avatar, name in
 * the player's colour, score. position is the rank shown before the avatar, -1 for none;
 * highlight marks the local player; maxLines bounds the name.
 */
package players

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.ColorPalette
import app.core.DrawableResolver
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.common.network.model.Player
import com.velteno.jallalor.R

/**
 * With the default maxLines of 1, each row stays one line tall, and a name that is too long ends
 * in an ellipsis.
 */
@Composable
fun PlayerItem(appViewModel: AppViewModel, player: Player, position: Int, highlight: Boolean, maxLines: Int = 1) {
    // The context is read once in composition, and DrawableResolver uses it to turn the player's
    // picture name into a drawable id.
    val context = LocalContext.current
    // The row height is a fixed scaled 50. The 40 avatar fits inside it, and vertical centring
    // lines the texts up with it.
    Row(
        modifier = Modifier.fillMaxWidth().height(scaleSize(50).dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // Any negative position hides both the number and its spacer, so the avatar starts at the
        // left edge. A position of 0 is still shown.
        if (position >= 0) {
            Text(text = "$position", color = Color.White, fontSize = scaleSize(16).sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.width(scaleSize(8).dp))
        }
        // An AI player always gets ic_ai, whatever its picture says.
        Image(
            painter = painterResource(
                id = if (player.ai) R.drawable.ic_ai else DrawableResolver.resolveOrPlaceholder(player.picture, context)
            ),
            contentDescription = null,
            modifier = Modifier.size(scaleSize(40).dp)
        )
        Spacer(modifier = Modifier.width(scaleSize(8).dp))
        // weight(1f) gives the name all the width left by the other children, which pushes the
        // score to the row's end. The name is bold when highlight is set or when its id equals the
        // loaded config's id, so the local player is bold even with highlight false.
        Text(
            text = player.username,
            modifier = Modifier.weight(1f),
            color = ColorPalette.colorOf(player.usernameColor),
            fontSize = scaleSize(16).sp,
            fontWeight = if (highlight || player.id == appViewModel.config.value?.id) FontWeight.Bold else FontWeight.Normal,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis
        )
        // The score has no weight or width of its own. It takes only the space it needs, at the
        // right end.
        Text(text = "${player.score}", color = Color.White, fontSize = scaleSize(16).sp)
    }
}
