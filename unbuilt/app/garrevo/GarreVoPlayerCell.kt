/*
 * Draws one player row: an avatar with an optional country-flag badge, the username in its
 * assigned colour, a coin icon with the score, and, when allowed, accept and refuse buttons. While
 * the player is waiting, everything except the buttons is drawn at reduced opacity. Most sizes go
 * through DimensionUtils.scaleLinear, so the row scales with it. The cell holds no state: taps
 * only call the supplied callbacks.
 */
package app.garrevo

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
import app.R
import app.ui.CountryFlags
import app.ui.UsernameColors
import app.ui.metrics.DimensionUtils
import app.viewmodel.AppViewModel
import com.velteno.common.network.model.Player

@Composable
fun GarreVoPlayerCell(
    appViewModel: AppViewModel,
    player: Player,
    showActions: Boolean,
    didAccept: () -> Unit,
    didRefuse: () -> Unit
) {
    // AI players have no country flag; -1 means no flag is drawn
    val flag = if (player.ai) -1 else CountryFlags.flagResource(
        player.countryCode.lowercase(),
        LocalContext.current
    )
    // AI players always get R.drawable.robic_avatar; other players get the resource CountryFlags
    // resolves from player.picture.
    val avatar =
        if (player.ai) R.drawable.robic_avatar else CountryFlags.avatarResource(
            player.picture,
            LocalContext.current
        )
    // This one alpha is applied to the avatar, flag, name, coin and score, but not to the action
    // buttons, so those stay fully opaque.
    val alpha = if (player.isWaiting) 0.75f else 1f

    // The row height is fixed at scaleLinear(50), and the 40-unit avatar and 35-unit buttons fit
    // inside it when centred vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(DimensionUtils.scaleLinear(50).dp)
            .padding(
                start = DimensionUtils.scaleLinear(16).dp,
                end = DimensionUtils.scaleLinear(16).dp
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The Box stacks the flag over the avatar, with the flag pinned to the bottom-end corner.
        Box(contentAlignment = Alignment.Center) {
            Image(
                painter = painterResource(id = avatar),
                contentDescription = null,
                modifier = Modifier
                    .size(DimensionUtils.scaleLinear(40).dp, DimensionUtils.scaleLinear(40).dp)
                    .alpha(alpha)
            )
            // This guard keeps painterResource from ever receiving the negative sentinel, for
            // example the -1 given to every AI player.
            if (flag >= 0) {
                Image(
                    painter = painterResource(id = flag),
                    contentDescription = null,
                    modifier = Modifier
                        .size(DimensionUtils.scaleLinear(16).dp, DimensionUtils.scaleLinear(16).dp)
                        .align(Alignment.BottomEnd)
                        .alpha(alpha)
                )
            }
        }

        // This gap is a fixed 16.dp and is not passed through scaleLinear.
        Spacer(modifier = Modifier.width(16.dp))

        Text(
            text = player.username,
            color = UsernameColors.colorFor(player.usernameColor),
            fontSize = DimensionUtils.scaleLinear(20).sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.alpha(alpha)
        )

        // The weighted spacer takes all leftover width, which pushes the coin, score and any
        // buttons to the end of the row whatever the username length.
        Spacer(modifier = Modifier.weight(1f))

        Image(
            painter = painterResource(id = R.drawable.ic_coin),
            contentDescription = null,
            modifier = Modifier
                .size(DimensionUtils.scaleLinear(25).dp, DimensionUtils.scaleLinear(25).dp)
                .alpha(alpha)
        )

        Spacer(modifier = Modifier.width(DimensionUtils.scaleLinear(16).dp))

        // A fixed, centred width keeps scores of different digit counts lined up in the same
        // column across rows.
        Text(
            text = player.score.toString(),
            color = Color.White,
            fontSize = DimensionUtils.scaleLinear(20).sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .width(DimensionUtils.scaleLinear(80).dp)
                .alpha(alpha)
        )

        // Both conditions must hold; otherwise the row ends at the score. The cell does not change
        // isWaiting itself, so the buttons only disappear once the caller supplies an updated
        // player.
        if (showActions && player.isWaiting) {
            Spacer(modifier = Modifier.width(DimensionUtils.scaleLinear(16).dp))

            Image(
                painter = painterResource(id = R.drawable.ic_confirm),
                contentDescription = null,
                modifier = Modifier
                    .size(DimensionUtils.scaleLinear(35).dp, DimensionUtils.scaleLinear(35).dp)
                    .clickable { didAccept() }
            )

            Spacer(modifier = Modifier.width(DimensionUtils.scaleLinear(10).dp))

            Image(
                painter = painterResource(id = R.drawable.ic_deny),
                contentDescription = null,
                modifier = Modifier
                    .size(DimensionUtils.scaleLinear(35).dp, DimensionUtils.scaleLinear(35).dp)
                    .clickable { didRefuse() }
            )
        }
    }
}
