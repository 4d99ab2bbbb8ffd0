/*
 * Draws the screen for a tournament the user has joined: a summary column (reward, time left,
 * games played, player count) beside a ranked, paged player list, with a circular play button at
 * the bottom. Ranking pages come from TournamentViewModel.loadTournamentRank. The first call uses
 * a null cursor when the view enters composition. Later calls pass the last loaded player's id
 * once the list is scrolled to its final row, the view model is not loading and it has more. The
 * play button is guarded by a one-shot flag and leads to Scene.Waiting or to AdService.
 */
package app.online.tournament

import app.ads.AdService
import app.ads.SoundManager
import app.multiplayer.Game
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene
import app.display.scaleSize

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.velteno.jallalor.R

/**
 * Nothing but the empty box renders until viewModel.tournament holds a value, and the player list
 * also needs appViewModel.config to be non-null.
 */
@Composable
fun RegisteredTournamentView(appViewModel: AppViewModel, viewModel: TournamentViewModel) {

    // playNow is remembered for this composition, and no code in this function sets it back to
    // true, so once tapped the button stays disabled until the view is recreated.
    val playNow = remember {
        mutableStateOf(true)
    }

    // The same list state drives the LazyColumn and the paging test below; layoutInfo is read
    // during composition, so the test runs again as the visible rows change.
    val playerListState = rememberLazyListState()

    // Last loaded player is visible
    if (playerListState.layoutInfo.visibleItemsInfo.isNotEmpty() && !viewModel.loading && viewModel.hasMore)
        // With 20 players loaded, paging fires when the last visible row has index 19, and
        // players[19].id is passed as the cursor. Because this runs during composition, it repeats
        // on every recomposition while that row stays visible, and only viewModel.loading and
        // hasMore stop a second call.
        if (viewModel.players.value.isNotEmpty() && playerListState.layoutInfo.visibleItemsInfo.last().index == viewModel.players.value.size - 1)
            viewModel.loadTournamentRank(viewModel.players.value.last().id)

    // The constant key makes this effect run once per entry into composition rather than on each
    // recomposition, so the null-cursor first page is requested one time.
    LaunchedEffect(true) {
        viewModel.loadTournamentRank(null)
    }

    // The box's maxWidth and maxHeight size the list card to half the width and 55% of the height.
    // On an 800 by 400 dp screen the card is 400 by 220 dp. The summary Row and the bottom Column
    // both fill the box and overlap, with the button column pushed to the bottom.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize(),
    ) {

        // Session info part
        viewModel.tournament.value?.let { session ->

            Row(
                modifier = Modifier
                    .fillMaxSize(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.CenterVertically,
            ) {

                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {

                    Text(
                        text = stringResource(R.string.TOURNAMENT_PRICE_CURRENT),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Row(
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {

                        // The coin image is decorative, so it has no content description.
                        Image(
                            painter = painterResource(id = R.drawable.ic_coin),
                            contentDescription = null,
                            modifier = Modifier
                                .size(scaleSize(20).dp, scaleSize(20).dp)
                        )

                        Spacer(
                            modifier = Modifier.width(scaleSize(4).dp)
                        )

                        Text(
                            text = session.reward.toString(),
                            color = Color.White,
                            fontSize = scaleSize(16).sp,
                            fontWeight = FontWeight.Medium,
                        )
                    }

                    Spacer(
                        modifier = Modifier.height(scaleSize(10).dp)
                    )

                    Text(
                        text = stringResource(R.string.TOURNAMENT_TIME_REMAINING),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )

                    // getRemainingTime is read during composition, so the text shows the value
                    // from the latest recomposition.
                    Text(
                        text = viewModel.getRemainingTime(),
                        color = Color.White,
                        fontSize = scaleSize(16).sp,
                        fontWeight = FontWeight.Medium,
                    )

                    Spacer(
                        modifier = Modifier.height(scaleSize(12).dp)
                    )

                    Text(
                        text = stringResource(R.string.TOURNAMENT_NB_GAME_PLAYED),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )

                    // Shows games used against the allowance, for example "3 / 10".
                    Text(
                        text = "${session.gameCount} / ${session.maxGameCount}",
                        color = Color.White,
                        fontSize = scaleSize(16).sp,
                        fontWeight = FontWeight.Medium,
                    )

                    Spacer(
                        modifier = Modifier.height(scaleSize(12).dp)
                    )

                    Text(
                        text = stringResource(R.string.TOURNAMENT_NB_PLAYERS),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )

                    Text(
                        text = session.playerCount.toString(),
                        color = Color.White,
                        fontSize = scaleSize(16).sp,
                        fontWeight = FontWeight.Medium,
                    )
                }

                // player list
                Card(
                    modifier = Modifier
                        .size((this@BoxWithConstraints.maxWidth.value * 0.5).dp, (this@BoxWithConstraints.maxHeight.value * 0.55).dp)
                        .clip(RoundedCornerShape(10)),
                    backgroundColor = Color.Black.copy(alpha = 0.4f),
                ) {
                    // The list is shown only when there is a current user, because each row
                    // compares player.id with user.id to flag that row.
                    appViewModel.config.value?.let { user ->
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize(),
                            state = playerListState,
                        ) {
                            val players = viewModel.players.value
                            // The rank passed to each cell is the list position plus one, so the
                            // fifth loaded player is shown as rank 5. The last argument flags the
                            // row belonging to the current user.
                            itemsIndexed(players) { index, player ->
                                PlayerTournamentCell(
                                    appViewModel,
                                    player,
                                    session,
                                    index + 1,
                                    player.id == user.id
                                )
                            }
                        }
                    }
                }
            }

            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {

                // The clip comes before clickable and padding, so the whole padded pill, including
                // its padding, is the circular hit area, and the border is drawn on that circle.
                Row(
                    modifier = Modifier
                        .clip(CircleShape)
                        .border(scaleSize(3).dp, Color.White, CircleShape)
                        .clickable(enabled = playNow.value) {
                            // The sound and the disabling of playNow happen on every enabled tap
                            // before the game-count check. A tap when no games remain still
                            // disables the button without navigating.
                            SoundManager.instance.playButton()
                            playNow.value = false

                            viewModel.tournament.value?.let {
                                // With gameCount 10 and maxGameCount 10 the branch is skipped and
                                // the tap does nothing further.
                                if (it.gameCount < it.maxGameCount) {
                                    // The tournament id is stored on Game (gameId) before either branch below
                                    // runs.
                                    Game.instance.gameId = viewModel.tournament.value?.id

                                    // The view goes straight to Waiting when an ad is already
                                    // loaded or ads cannot be played. Otherwise the tap ends with
                                    // AdService.showOrReturn, and this view navigates nowhere
                                    // itself.
                                    if (AdService.instance.isLoaded() || !AdService.instance
                                            .canAdsBePlayed()
                                    ) {
                                        appViewModel.navigate(Scene.Waiting)
                                    } else AdService.instance.showOrReturn()
                                }
                            }
                        }
                        .padding(top = scaleSize(10).dp, bottom = scaleSize(10).dp, start = scaleSize(32).dp, end = scaleSize(32).dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label stays the same when playNow is false; only the click handling is
                    // disabled.
                    Text(
                        text = stringResource(R.string.TOURNAMENT_PLAY),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // The spacer keeps the play button 20 scaled dp above the bottom edge of the box.
                Spacer(modifier = Modifier.height(scaleSize(20).dp))
            }
        }
    }
}
