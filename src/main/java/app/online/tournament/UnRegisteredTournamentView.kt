/*
 * Renders the tournament panel for a player who has not yet joined. It shows the time remaining,
 * game count and player count beside the minimum price, and below them a circular join button that
 * shows the entry cost. All values come from the TournamentViewModel's tournament state and its
 * remainingTime, and nothing is drawn while tournament is null. Tapping the button plays the
 * button sound and then calls register on the view model, which decides what happens next. Every
 * size goes through scaleSize before it becomes dp or sp.
 */
package app.online.tournament

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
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
import app.display.scaleSize
import app.nav.AppViewModel
import com.velteno.jallalor.R

/**
 * Expects viewModel to expose tournament as a holder with a nullable value and remainingTime as
 * ready-made text; the layout is one Box holding the stats row, centered, and the join column at its
 * bottom.
 */
@Composable
fun UnRegisteredTournamentView(
    appViewModel:AppViewModel,
    viewModel: TournamentViewModel
){
    Box(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // let skips the whole body while tournament.value is null, so neither the stats nor the
        // join button appear until a tournament is set.
        viewModel.tournament.value?.let { tournament ->
            Row (
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ){
                // Stacks three label and value pairs (time remaining, games, players), separated
                // by 16-unit spacers.
                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.TOURNAMENT_TIME_REMAINING),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // remainingTime is shown exactly as the view model provides it, with no
                    // formatting here.
                    Text(
                        text = viewModel.getRemainingTime(),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(scaleSize(16).dp))
                    Text(
                        text = stringResource(id = R.string.TOURNAMENT_NB_GAME),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // gameCount and playerCount go through toString, so they show as plain digits
                    // without grouping; for example, 1500 shows as "1500".
                    Text(
                        text = tournament.gameCount.toString(),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(scaleSize(16).dp))

                    Text(
                        text = stringResource(id = R.string.TOURNAMENT_NB_PLAYERS),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        text = tournament.playerCount.toString(),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                // A fixed 80-unit gap separates the two columns, and the Row centers them together
                // as one group.
                Spacer(modifier = Modifier.width(scaleSize(80).dp))

                Column(
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The right column shows the label, then a 50-unit-square coin, then
                    // minimumPrice, with 16 and 4 unit gaps between them.
                    Text(
                        text = stringResource(id = R.string.TOURNAMENT_PRICE_MINIMUM),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.height(scaleSize(16).dp))


                    // A null contentDescription marks the coin as decorative for accessibility
                    // services.
                    Image(
                        painter = painterResource(R.drawable.ic_coin),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaleSize(50).dp, scaleSize(50).dp),
                    )
                    Spacer(modifier = Modifier.height(scaleSize(4).dp))
                    Text(
                        text = tournament.reward.toString(),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }

            // Holds the join button, centered horizontally, with a 20-unit spacer under it.
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Bottom,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Modifier order matters here. clip comes before border and clickable, so the
                // outline and the press ripple are both circular. padding comes after clickable,
                // so the padding is part of the tap target. With content W wide and H tall, the
                // button is W+64 by H+20 units before scaling.
                Row (
                    modifier = Modifier
                        .clip(CircleShape)
                        .border(scaleSize(3).dp, Color.White, CircleShape)
                        .clickable {
                            // The sound plays first and register runs after it. Both run on every
                            // tap, and nothing here blocks repeated taps.
                            SoundManager.instance.playButton()
                            viewModel.register()
                        }
                        .padding(
                            start = scaleSize(32).dp,
                            top = scaleSize(10).dp,
                            end = scaleSize(32).dp,
                            bottom = scaleSize(10).dp,
                        ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ){
                    // Label, then coin, then joinCost, so the cost reads right beside the coin.
                    Text(
                        text = stringResource(id = R.string.TOURNAMENT_JOIN),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Spacer(modifier = Modifier.width(scaleSize(32).dp))

                    Image(
                        painter = painterResource(R.drawable.ic_coin),
                        contentDescription = null,
                        modifier = Modifier
                            .size(scaleSize(30).dp, scaleSize(30).dp),
                    )
                    Spacer(modifier = Modifier.width(scaleSize(4).dp))

                    // joinCost is shown with toString, the same way minimumPrice is shown above.
                    Text(
                        text = tournament.price.toString(),
                        color = Color.White,
                        fontSize = scaleSize(18).sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Spacer(modifier = Modifier.height(scaleSize(20).dp))
            }
        }
    }
}
