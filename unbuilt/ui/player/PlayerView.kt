/*
 * Draws the current player's header as one row: an avatar with an optional country-flag overlay,
 * the username in its assigned color, a star beside the score, and a trailing flag icon. All
 * values come from appViewModel.playerState.value. A missing player falls back to empty strings
 * and a score of 0. Sizes go through sdp, so they scale with the screen metrics used elsewhere in
 * the app.
 */
package ui.player

import androidx.compose.foundation.Image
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
import app.R
import app.ui.common.CountryFlags
import app.ui.common.UsernameColors
import app.ui.metrics.sdp
import app.viewmodel.AppViewModel

@Composable
fun PlayerView(
    appViewModel: AppViewModel,
    modifier: Modifier,
) {
    val player = appViewModel.playerState.value
    // The country code is lowercased before lookup; flagRes returning a negative value means no
    // flag is shown (see the check below).
    val countryFlag = CountryFlags.flagRes(player?.countryCode?.lowercase() ?: "", LocalContext.current)
    val picture = player?.picture ?: ""
    val name = player?.username ?: ""
    val fillColor = player?.usernameColor ?: ""
    val score = (player?.score ?: 0).toString()

    // The whole row is shifted up by 25 sdp from where the caller's modifier places it.
    Row(
        modifier = modifier.offset(y = -(25.sdp.dp)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Avatar
            Image(
                painter = painterResource(CountryFlags.avatarRes(picture, LocalContext.current)),
                contentDescription = null,
                modifier = Modifier.size(80.sdp.dp, 80.sdp.dp)
            )

            if (countryFlag >= 0) {
                // The flag sits below the 80 sdp avatar in the column, then is moved up 25 sdp and
                // right 25 sdp so it overlaps the avatar's lower edge.
                Image(
                    painter = painterResource(countryFlag),
                    contentDescription = null,
                    modifier = Modifier
                        .size(35.sdp.dp, 35.sdp.dp)
                        .offset(x = 25.sdp.dp, y = -(25.sdp.dp))
                )
            }
        }

        Spacer(modifier = Modifier.width(8.sdp.dp))

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // The text color is resolved from the usernameColor string by UsernameColors, which
            // also receives an empty string when no player is set.
            Text(
                text = name,
                color = UsernameColors.colorFor(fillColor),
                fontSize = 20.sdp.sp,
                fontWeight = FontWeight.Bold
            )

            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.star),
                    contentDescription = null,
                    modifier = Modifier.size(30.sdp.dp, 30.sdp.dp)
                )

                Spacer(modifier = Modifier.width(4.sdp.dp))

                // The score is shown as the integer converted to text, in yellow at 30 sdp.
                Text(
                    text = score,
                    color = Color.Yellow,
                    fontSize = 30.sdp.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }

        Spacer(modifier = Modifier.width(8.sdp.dp))

        // This trailing icon is a fixed drawable and does not depend on the player's data.
        Image(
            painter = painterResource(R.drawable.ic_flag),
            contentDescription = null,
            modifier = Modifier.size(30.sdp.dp, 30.sdp.dp)
        )
    }
}
