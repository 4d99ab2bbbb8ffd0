/*
 * Draws one clickable row of a game list, showing the game's name, its player count against its
 * slots and, when one is found, a badge with a player's picture, flag and coloured username.
 * Tapping the row writes the game into GarreVoViewModel, sets the game id from the game's host,
 * and then switches the app overlay to the GarreVoPlayers scene. The game and id are written
 * before the overlay call, so both are already set when that scene is requested.
 */
package app.garrevo

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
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
import com.velteno.common.network.model.Game
import com.velteno.common.network.model.Player
import app.nav.AppViewModel
import app.core.DrawableResolver
import app.core.ColorPalette
import app.display.scaleSize
import app.ui.garrevo.GarreVoViewModel

@Composable
fun GarreVoCellView(
    appViewModel: AppViewModel,
    viewModel: GarreVoViewModel,
    game: Game
) {
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxWidth()
            .height(scaleSize(50).dp)
            .clickable {
                // The tapped game is assigned directly to the view model's game state, replacing
                // any previously selected game.
                viewModel.game.value = game
                // The id passed is the game's host value, not a separate id field.
                viewModel.setGameId(game.host)
                appViewModel.setOverlay(AppViewModel.Scene.GarreVoPlayers)
            }
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = scaleSize(16).dp,
                    end = scaleSize(16).dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The width is the outer box's full maxWidth, before the row padding, divided by 2.5;
            // a 400dp row gives the name 160dp, and maxLines 1 keeps it on one line.
            Text(
                text = game.name,
                modifier = Modifier
                    .width((this@BoxWithConstraints.maxWidth.value / 2.5).dp),
                color = Color.White,
                fontSize = scaleSize(20).sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )

            Spacer(modifier = Modifier.width(scaleSize(16).dp))

            // After the fixed 16 gap, this weighted spacer takes all leftover width, pushing the
            // count and badge to the row's end.
            Spacer(modifier = Modifier.weight(1f))

            // Shows current players over slots; three players in an eight-slot game read "3 / 8".
            Text(
                text = "${game.players.size} / ${game.slots}",
                color = Color.White,
                fontSize = scaleSize(20).sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(modifier = Modifier.width(scaleSize(16).dp))

            // When this returns null, no badge is drawn and the row shows only the name and count.
            val leader: Player? = viewModel.findPlayerInGame(game)
            if(leader != null) {
                // The code is lowercased before lookup, so "DE" is looked up as "de".
                val countryCode = leader.countryCode.lowercase()

                val context = LocalContext.current
                val flagResource = DrawableResolver.getDrawableId(countryCode, context)

                // RoundedCornerShape with an Int takes a percentage, so the border corners are
                // rounded by 20 percent of the badge's size.
                Row(
                    modifier = Modifier
                        .border(
                            width = scaleSize(1).dp,
                            color = Color.Gray.copy(alpha = 0.3f),
                            RoundedCornerShape(20)
                        )
                        .padding(
                            start = scaleSize(8).dp,
                            top = scaleSize(2).dp,
                            end = scaleSize(8).dp,
                            bottom = scaleSize(2).dp,
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The Box stacks its children, so the 16-unit flag is drawn over the
                    // bottom-end corner of the 40-unit picture.
                    Box {
                        Image(
                            painter = painterResource(DrawableResolver.resolveOrPlaceholder(leader.picture, LocalContext.current)),
                            contentDescription = null,
                            modifier = Modifier
                                .size(scaleSize(40).dp,
                                    scaleSize(40).dp)
                        )
                        // A negative id means no flag exists for the country code
                        if (flagResource >= 0) {
                            Image(
                                painter = painterResource(flagResource),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(scaleSize(16).dp,
                                        scaleSize(16).dp)
                                    .align(Alignment.BottomEnd)
                            )
                        }
                    }

                    Spacer(modifier = Modifier.width(scaleSize(16).dp))

                    // The username's colour comes from ColorPalette.colorOf applied to the
                    // player's usernameColor.
                    Text(
                        text = leader.username,
                        color = ColorPalette.colorOf(leader.usernameColor),
                        fontSize = scaleSize(20).sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                }
            }
        }
    }
}
