/*
 * Draws a team score panel from a GameViewModel: a column of two coloured circles on the left,
 * then a translucent rounded box holding a two-column grid of text. The blue circle comes first
 * and the red second. Each grid column lists a string label above a team one value and then a team
 * two value. The view keeps no state of its own, shows the four text fields read from the view
 * model, and passes every length and font size through scaleLinear.
 */
package app.teamscore

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.jallalor.board.GameViewModel
import app.ui.metrics.scaleLinear
import app.ui.theme.TeamColor
import com.velteno.jallalor.R

/**
 * The caller's modifier sizes the outer Box and the inner Row fills it, so the panel takes
 * whatever bounds are passed in.
 */
@Composable
fun TeamScoreView(viewModel: GameViewModel, modifier: Modifier) {

    Box(modifier = modifier) {

        Row(modifier = Modifier.fillMaxSize()) {

            // Team colour markers
            Column(
                modifier = Modifier
                    .fillMaxHeight(), Arrangement.Top,
                Alignment.CenterHorizontally
            ) {
                // Blue marker: a circle 13 scaled units across with a white ring 1 unit wide.
                Box(
                    Modifier
                        .size(scaleLinear(13).dp)
                        .border(scaleLinear(1).dp, Color.White, CircleShape)
                        .clip(CircleShape)
                        .background(TeamColor.Blue.color)
                )
                // A 12-unit gap follows the 13-unit blue circle, so the red one starts 13 + 12 =
                // 25 units below the top of the column, the same height as the header band.
                Spacer(Modifier.height(scaleLinear(12).dp))
                Box(
                    Modifier
                        .size(scaleLinear(13).dp)
                        .clip(CircleShape)
                        .background(TeamColor.Red.color)
                        .border(scaleLinear(1).dp, Color.White, CircleShape)
                )
                // The column fills the height and uses Arrangement.Top, so this trailing gap adds
                // no visible space.
                Spacer(Modifier.height(scaleLinear(8).dp))
            }
            Spacer(Modifier.width(scaleLinear(8).dp))
            // The Row measures its children in order, so fillMaxSize here takes only the width
            // left after the marker column and the 8-unit spacer.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color.Black.copy(alpha = 0.3F))
            ) {
                // Box stacks its children in declaration order, so this darker 25-unit band is
                // drawn first, behind the text grid and both dividers. Its content is empty
                // because it only supplies colour.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(scaleLinear(25).dp),
                    color = Color.Black.copy(alpha = 0.5F),
                    content = {}
                )

                Row(modifier = Modifier.fillMaxSize()) {
                    // Both columns use weight 1F, so each gets half the box width. fillMaxSize
                    // still gives each one the full height, and Arrangement.Center centres its
                    // three lines vertically.
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1F),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(id = R.string.ROUND),
                            color = Color.White,
                            fontSize = scaleLinear(13).sp,
                            fontWeight = FontWeight.Bold
                        )
                        // This column pairs the ROUND string with scoreTeamOne and scoreTeamTwo.
                        // Each value is read through .value while composing and shown as given,
                        // with no formatting.
                        Text(
                            text = viewModel.scoreTeamOne.value,
                            color = Color.White,
                            fontSize = scaleLinear(14).sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = viewModel.scoreTeamTwo.value,
                            color = Color.White,
                            fontSize = scaleLinear(14).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .weight(1F),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // This column pairs the TOTAL string with roundPointsOne and
                        // roundPointsTwo, in the same team order as the first column.
                        Text(
                            text = stringResource(id = R.string.TOTAL),
                            color = Color.White,
                            fontSize = scaleLinear(13).sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = viewModel.roundPointsOne.value,
                            color = Color.White,
                            fontSize = scaleLinear(14).sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = viewModel.roundPointsTwo.value,
                            color = Color.White,
                            fontSize = scaleLinear(14).sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // align(Alignment.Center) puts this 1-unit rule at the box's vertical centre, and
                // offset then shifts it 12 units down without moving the other children.
                Divider(
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center)
                        .height(scaleLinear(1).dp)
                        .offset(y = scaleLinear(12).dp),
                    color = Color.White.copy(alpha = 0.3f)
                )


                // The 25-unit top padding matches the header band, so this rule starts below it.
                // Centred horizontally, the rule falls on the boundary between the two
                // equal-weight columns.
                Divider(
                    modifier = Modifier
                        .padding(top = scaleLinear(25).dp)
                        .fillMaxHeight()
                        .align(Alignment.Center)
                        .width(scaleLinear(1).dp),
                    color = Color.White.copy(alpha = 0.3f)
                )
            }
        }
    }
}
