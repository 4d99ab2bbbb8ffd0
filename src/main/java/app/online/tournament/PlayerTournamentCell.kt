/*
 * Draws one row of a tournament standings list for a single player: the rank, the avatar with an
 * optional country flag on top, the name in the player's own colour, and a right-hand column with
 * the score and games played. Every size passes through scaleSize before it becomes dp or sp, so
 * the whole row scales together. The showAsCurrentPlayer flag picks the row background, which lets
 * a list mark one player's row apart from the rest. Both drawable lookups read
 * LocalContext.current, so this function can only run inside a composition.
 */
package app.online.tournament

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.nav.AppViewModel
import app.core.ColorPalette
import app.core.DrawableResolver
import app.display.scaleSize
import com.velteno.common.network.model.PlayerTournamentScore
import com.velteno.common.network.model.Tournament
import com.velteno.jallalor.R

/**
 * Player tournament cell which displays player's picture, rank, score, etc.
 */
@Composable
fun PlayerTournamentCell(
    appViewModel: AppViewModel,
    player: PlayerTournamentScore,
    tournament: Tournament,
    rank: Int,
    showAsCurrentPlayer: Boolean
) {
    // The country code is lowercased before the lookup, so "FR" and "fr" resolve to the same
    // drawable name.
    val countryCode = player.countryCode.lowercase()
    // The id is looked up once per composition and reused by the flag check below, where a
    // negative value means no flag is drawn.
    val resIdFlag = DrawableResolver.getDrawableId(countryCode, LocalContext.current)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(scaleSize(50).dp
            )
            .background(if (showAsCurrentPlayer)
                Color.DarkGray
            else Color.Transparent),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        // The rank sits in a fixed 60-unit slot, so names start at the same x in every row,
        // whether the rank is 7 or 120.
        Text(
            modifier = Modifier
                .width(scaleSize(60).dp),
            text = rank.toString(),
            textAlign = TextAlign.Center,
            color = Color.White,
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold
        )

        Box(
            contentAlignment = Alignment.Center
        ) {
            // The avatar is drawn first inside the Box, so the flag added after it is painted on
            // top of it.
            Image(
                painter = painterResource(
                    DrawableResolver.resolveOrPlaceholder(player.picture, LocalContext.current)
                )
                ,
                contentDescription = null,
                modifier = Modifier.size(width = scaleSize(45).dp, height = scaleSize(45).dp)
            )

            // Country flag, only when a drawable exists for the player's country
            if (resIdFlag >= 0) {
                Image(
                    painter = painterResource(resIdFlag),
                    contentDescription = null,
                    modifier = Modifier
                        .size(width = scaleSize(16).dp, height = scaleSize(16).dp)
                        .align(Alignment.BottomEnd)

                )
            }
        }


        Spacer(
            modifier=Modifier.width(scaleSize(16).dp)
        )

        // The name fills 60% of the width left in the row, and maxLines = 1 keeps long names from
        // growing past the fixed 50-unit row height.
        Text(
            modifier = Modifier.fillMaxWidth(0.6f),
            text = player.username,
            color = ColorPalette.colorOf(player.userColor),
            fontSize = scaleSize(20).sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )

        // Pushes the score column to the end of the row
        Spacer(
            modifier = Modifier.weight(1f)
        )

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.End
        ) {
            Text(
                text = stringResource(id = R.string.TOURNAMENT_CELL_SCORE) + " " + player.score,
                color = Color.White,
                fontSize = scaleSize(15).sp,
                fontWeight = FontWeight.Medium,
            )

            // The text is joined by concatenation, so a player with 3 of 10 games shows the label
            // followed by "3 / 10".
            Text(
                text = stringResource(id = R.string.TOURNAMENT_NB_GAME_PLAYED) + " " + player.gameCount + " / " + tournament.maxGameCount,
                color = Color.White,
                fontSize = scaleSize(12).sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1
            )
        }

        // This trailing gap matches the 16-unit gap after the avatar and keeps the score column
        // off the row's right edge.
        Spacer(
            modifier=Modifier.width(scaleSize(16).dp)
        )
    }
}
