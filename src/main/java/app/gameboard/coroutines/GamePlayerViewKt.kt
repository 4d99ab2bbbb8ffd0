/*
 * Draws one player's seat on the game board: the avatar in a team-colored circle, an optional
 * country flag on a matching badge, a dealer icon, the name colored by rank, a trophy count, a
 * marker slot, and overlays for the turn timer, a pass label and a reaction. The data comes from
 * the GamePlayer, the observable values in its viewState, and the Game singleton's state and
 * current round, all read through getters while composing. Whether the real avatar and flag are
 * shown is decided once from the player type and game state. Every size and offset goes through
 * scaleOfNumber1080p.
 */
package app.gameboard.coroutines

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.jallalor.ai.GamePlayer
import app.core.ColorPalette
import app.core.DrawableResolver
import app.display.scaleSize
import app.multiplayer.Game
import app.multiplayer.GameState
import app.nav.AppViewModel
import cards.PlayerType
import com.velteno.jallalor.R
import ui.theme.StatusColor

/**
 * The outer Box holds the centered column plus the timer, pass and reaction overlays. Children
 * declared later are drawn on top of earlier ones, so those overlays always cover the column.
 */
@Composable
fun GamePlayerView(
    appViewModel: AppViewModel,
    gameViewModel: GameViewModel,
    player: GamePlayer,
    modifier: Modifier = Modifier
) {
    // remember has no keys, so this flag is computed on the first composition and kept while the
    // composable stays in place. A later change to the player's type or to the game state does not
    // update it. For example, an AI player outside Tournament and Multiplayer gets false, which
    // means the generic AI icon and no flag.
    val playerDetails = remember {
        player.type == PlayerType.Human || Game.instance.state == GameState.Tournament ||
                Game.instance.state == GameState.Multiplayer
    }

    // -1 means no flag is shown
    val flagId = if (playerDetails) {
        // The country is lowercased before lookup, so "France" is looked up as "france".
        val countryName = player.country.lowercase()
        // The resolver's id is used as-is. The flag and its badge are drawn only when the id is
        // zero or greater, which is the same test that excludes the -1 used when details are
        // hidden.
        val countryFlagDrawableId = DrawableResolver.getDrawableId(countryName, LocalContext.current)
        countryFlagDrawableId
    } else {
        -1
    }

    // A shown player gets a resolved avatar or a placeholder. A hidden player gets the same ic_ai
    // image as every other hidden player.
    val avatarId = if (playerDetails) {
        DrawableResolver.resolveOrPlaceholder(player.avatar, LocalContext.current)
    } else {
        R.drawable.ic_ai
    }

    Box(
        modifier = modifier
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The dealer's row is shifted left to make room for the dealer icon
            Row(
                modifier = Modifier.then(
                    if (Game.instance.deal.pendingIndex == player.seat)
                        Modifier.offset(x = -scaleSize(12).dp)
                    else
                        Modifier
                ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This repeats the dealer test used for the row offset, so the icon and the shift
                // always appear together for the current round's dealer.
                if (Game.instance.deal.pendingIndex == player.seat) {
                    Image(
                        painterResource(R.drawable.ic_dealer),
                        contentDescription = null,
                        modifier = Modifier.size(
                            width = scaleSize(25).dp,
                            height = scaleSize(25).dp
                        )
                    )
                }
                // The layers from bottom to top are the flag badge, the 66-unit team circle, the
                // 60-unit avatar and the flag. Because the avatar is centered on the circle, the
                // circle shows as a ring (66 − 60) / 2 = 3 units wide around it.
                Box {
                    // The badge is 31 units with its bottom-right corner pushed 8 units out. The
                    // flag is 25 units pushed 5 units out. Left and top: 8 − 31 = −23 against 5 −
                    // 25 = −20. Right and bottom: 8 against 5. On every side the badge extends 3
                    // units past the flag, framing it in the team color.
                    if (flagId >= 0) {
                        // Seats 0 and 2 play for the blue team
                        Surface(
                            modifier = Modifier
                                .size(width = scaleSize(31).dp, height = scaleSize(31).dp)
                                .align(Alignment.BottomEnd)
                                .offset(x = scaleSize(8).dp, y = scaleSize(8).dp)
                                .clip(CircleShape),
                            color = (if (player.seat != 0 && player.seat != 2) StatusColor.Red else StatusColor.Blue).color
                        ) {
                        }
                    }
                    // The color test matches the badge. Position 1 or 3 gives Red, and 0 or 2
                    // gives Blue.
                    Surface(
                        modifier = Modifier
                            .size(width = scaleSize(66).dp, height = scaleSize(66).dp)
                            .align(Alignment.Center)
                            .clip(CircleShape),
                        color = (if (player.seat != 0 && player.seat != 2) StatusColor.Red else StatusColor.Blue).color
                    ) {
                    }
                    Image(
                        painterResource(avatarId),
                        contentDescription = null,
                        modifier = Modifier
                            .size(width = scaleSize(60).dp, height = scaleSize(60).dp)
                            .align(Alignment.Center)
                    )
                    // The flag is declared last so it is drawn over the avatar and the badge at
                    // the bottom-right corner.
                    if (flagId >= 0) {
                        Image(
                            painterResource(flagId),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .size(width = scaleSize(25).dp, height = scaleSize(25).dp)
                                .offset(x = scaleSize(5).dp, y = scaleSize(5).dp)
                        )
                    }
                }
            }
            // A small gap separates the avatar row from the name.
            Spacer(Modifier.height(scaleSize(4).dp))
            Row(
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // maxLines = 1 keeps a long name from pushing the rows below it down. The text
                // color comes from the player's rank through ColorPalette.
                Text(
                    player.name,
                    color = ColorPalette.colorOf(player.nameColor),
                    fontSize = scaleSize(16).sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1
                )
            }
            // The trophy row exists only while the game's current state reports trophies.
            // Otherwise it takes no space at all, unlike the marker slot.
            if (Game.instance.state.hasTrophies()) {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The trophy icon and the count share the name's 16-unit text size so the two
                    // rows line up visually.
                    Image(
                        painterResource(R.drawable.ic_trophy),
                        contentDescription = null,
                        modifier = Modifier.size(
                            width = scaleSize(15).dp,
                            height = scaleSize(15).dp
                        )
                    )
                    Spacer(Modifier.width(scaleSize(4).dp))
                    Text(
                        player.rank.toString(),
                        color = Color.White,
                        fontSize = scaleSize(16).sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            // A small gap sits before the marker slot.
            Spacer(Modifier.height(scaleSize(2).dp))
            // The marker slot keeps its space even when hidden
            Box(
                modifier = Modifier
                    .alpha(if (player.viewModel.bid.value != null) 1.0f else 0.0f)
                    .size(width = scaleSize(25).dp, height = scaleSize(25).dp)
                    .clip(CircleShape)
                    .background(Color.White)
            ) {
                // Alpha only makes the slot invisible, so this check is still needed: the image
                // lookup and the !! below rely on the marker not being null. The marker's ordinal,
                // not the marker itself, is passed to get its drawable.
                if (player.viewModel.bid.value != null) {
                    Image(
                        painterResource(
                            player.viewModel.suitIconResId(
                                player.viewModel.bid.value!!.ordinal,
                                LocalContext.current
                            )
                        ),
                        contentDescription = null,
                        modifier = Modifier
                            .size(width = scaleSize(15).dp, height = scaleSize(15).dp)
                            .align(Alignment.Center)
                    )
                }
            }
        }
        // The timer overlay uses the outer Box's default top-start alignment, moved 15 units right
        // and 5 down.
        if (player.viewModel.progressVisible.value) {
            Box(
                modifier = Modifier
                    .size(width = scaleSize(15).dp, height = scaleSize(15).dp)
                    .offset(x = scaleSize(15).dp, y = scaleSize(5).dp)
            ) {
                // Faded full ring as the track, the current progress drawn on top
                CircularProgressIndicator(
                    progress = 1.0f,
                    modifier = Modifier.size(
                        width = scaleSize(15).dp,
                        height = scaleSize(15).dp
                    ),
                    color = Color.White.copy(alpha = 0.3f),
                    strokeWidth = scaleSize(3).dp
                )
                // The timer progress is converted to Float and drawn as that fraction of the ring
                // over the faded track. For example, 0.25 draws a quarter arc.
                CircularProgressIndicator(
                    progress = player.viewModel.progress.value.toFloat(),
                    modifier = Modifier.size(
                        width = scaleSize(15).dp,
                        height = scaleSize(15).dp
                    ),
                    color = Color.White,
                    strokeWidth = scaleSize(3).dp
                )
            }
        }
        // The pass label is pinned to the top-end corner, moved 11 units right and 18 up, so it
        // sticks out past the seat's bounds.
        if (player.viewModel.announcement.value != null) {
            Box(
                modifier = Modifier
                    .offset(x = scaleSize(11).dp, y = -scaleSize(18).dp)
                    .align(Alignment.TopEnd)
            ) {
                // The ic_passed image is tinted white and centered in the label box, forming the
                // backdrop for the black text drawn over it.
                Image(
                    painterResource(R.drawable.ic_passed),
                    contentDescription = null,
                    modifier = Modifier
                        .size(width = scaleSize(50).dp, height = scaleSize(50).dp)
                        .align(Alignment.Center),
                    colorFilter = ColorFilter.tint(Color.White)
                )
                // The !! relies on the null check just above; passText is read again here.
                Text(
                    player.viewModel.announcement.value!!,
                    modifier = Modifier.align(Alignment.Center),
                    color = Color.Black,
                    fontSize = scaleSize(11).sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // A reaction is drawn only while one is set. It sits at the top-end corner and is moved
        // down 25 units when a pass label is present, and not moved otherwise.
        player.viewModel.reaction.value?.let { reaction ->
            Image(
                painterResource(DrawableResolver.getDrawableId(reaction, LocalContext.current)),
                contentDescription = null,
                modifier = Modifier
                    .size(width = scaleSize(30).dp, height = scaleSize(30).dp)
                    .align(Alignment.TopEnd)
                    .offset(
                        y = if (player.viewModel.announcement.value != null) scaleSize(25).dp else 0.dp
                    )
            )
        }
    }

}
