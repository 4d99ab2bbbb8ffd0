/*
 * Shows a tournament result as a centered black card over a dimmed full-screen backdrop, reading
 * rank, player name, score and reward from the given TournamentResult. Inside one container, the
 * card layers three children: a tournament icon pinned top-left, a close icon pinned top-right,
 * and a centered text column whose height sets the card's height. Tapping the close icon plays a
 * button sound and then calls clearOverlay on the AppViewModel. Every size and font goes through
 * scaleSize before becoming dp or sp, so all spacing follows whatever scaling that helper applies.
 */
package app.online.tournament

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ads.SoundManager
import app.nav.AppViewModel
import com.velteno.common.network.model.TournamentResult
import com.velteno.jallalor.R
import app.display.scaleSize

@Composable
fun TournamentResultView(
    appViewModel: AppViewModel,
    result: TournamentResult
) {
    // The full-size Surface with 40% alpha black dims whatever lies beneath and fills the whole
    // area, so the card can be centered within it.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Black.copy(alpha = 0.4f)
    ) {
        // BoxWithConstraints exposes maxWidth, so the card width can follow the space actually
        // available.
        BoxWithConstraints {
            // maxWidth.value is in dp and the product is a Double, which .dp accepts; for an 800dp
            // wide area the card is 480dp wide.
            val dialogWidth = maxWidth.value * 0.6

            // Material Surface places its content in a Box, so the two Rows and the Column below
            // overlap rather than stack, and the Column, being tallest, sets the card height. The
            // 5 in the shape is a percent of the shorter side, while clip uses a fixed 10dp
            // radius.
            Surface(
                modifier = Modifier
                    .width(dialogWidth.dp)
                    .align(Alignment.Center)
                    .clip(RoundedCornerShape(10.dp)),
                shape = RoundedCornerShape(5),
                color = Color.Black,
            ) {
                // Start arrangement with fillMaxWidth keeps the icon at the left edge, and the
                // offset then pushes it 8 scaled units right and down.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_tournament),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaleSize(80).dp)
                            .offset(x = scaleSize(8).dp, y = scaleSize(8).dp)
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The negative x offset moves the close icon inward from the right edge,
                    // mirroring the tournament icon's inset on the left.
                    Image(
                        painter = painterResource(R.drawable.ic_close),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaleSize(30).dp)
                            .offset(x = -scaleSize(6).dp, y = scaleSize(6).dp)
                            .clickable {
                                // The sound plays before clearOverlay is called, so both happen
                                // within the same tap handler.
                                SoundManager.instance.playButton()
                                appViewModel.clearOverlay()
                            }
                    )
                }
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(scaleSize(16).dp))
                    Text(
                        text = stringResource(R.string.TOURNAMENT_RESULT),
                        color = Color.White,
                        fontSize = scaleSize(25).sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(scaleSize(32).dp))
                    // The line is built by plain concatenation; a rank of 3 for a player named
                    // Guest gives the ranking label followed by "3 / Guest".
                    Text(
                        text = stringResource(R.string.TOURNAMENT_RESULT_RANKING) + " " + result.rank + " / " + result.tournament.playerCount,
                        color = Color.White,
                        fontSize = scaleSize(17).sp,
                        fontWeight = FontWeight.Normal
                    )
                    Spacer(Modifier.height(scaleSize(8).dp))
                    Text(
                        text = stringResource(R.string.TOURNAMENT_RESULT_SCORE) + " " + result.score,
                        color = Color.White,
                        fontSize = scaleSize(17).sp,
                        fontWeight = FontWeight.Normal
                    )
                    // The reward label, coin image and amount appear only for a reward above zero;
                    // a zero or negative reward leaves just the rank and score lines.
                    if (result.reward > 0) {
                        Spacer(Modifier.height(scaleSize(16).dp))
                        Text(
                            text = stringResource(R.string.TOURNAMENT_RESULT_REWARD),
                            color = Color.White,
                            fontSize = scaleSize(20).sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(Modifier.height(scaleSize(4).dp))
                        Image(
                            painter = painterResource(R.drawable.ic_coin),
                            contentDescription = null,
                            modifier = Modifier.size(scaleSize(50).dp)
                        )
                        Spacer(Modifier.height(scaleSize(4).dp))
                        Text(
                            text = result.reward.toString(),
                            color = Color.White,
                            fontSize = scaleSize(20).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    // The bottom spacer keeps the last line, whether score or reward, off the
                    // card's lower edge.
                    Spacer(Modifier.height(scaleSize(16).dp))
                }

            }
        }
    }
}
