/*
 * Draws the team score panel: a left column of two circular team-colour markers and, beside it, a
 * translucent rounded box with a round column and a total column. Each column shows a localized
 * header over two values read from the view model's team1 and team2 holders, in the same
 * top-to-bottom order as the blue and red markers. Layers inside the box stack in declaration
 * order: a darker band, then the text row, then the two divider lines. Every dimension passes
 * through scaleSize before becoming dp or sp.
 */
package ui.teamscore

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
import app.display.scaleSize
import app.gameboard.coroutines.GameViewModel
import com.velteno.jallalor.R
import ui.theme.StatusColor

@Composable
fun TeamScoreView(viewModel: GameViewModel, modifier: Modifier) {
    // The caller's modifier is applied only to this outer Box, so it sets the panel's overall size
    // and position, and every inner element sizes itself against it.
    Box(
        modifier = modifier
    ) {
        // Markers come first in the row, then an 8-unit gap, and the score box takes all the
        // remaining width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
        ) {
            // team colour markers
            Column(
                modifier = Modifier
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Blue marker, 13 scaled units across with a 1-unit white ring; its column is
                // arranged from the top, so it sits first, followed by a 12-unit gap.
                Box(modifier = Modifier.size(13.scaleSize().dp).border(1.scaleSize().dp, Color.White, CircleShape).clip(CircleShape).background(StatusColor.Blue.color))
                Spacer(modifier = Modifier.height(12.scaleSize().dp))
                // Red marker, the same size as the blue one; the trailing 8-unit spacer adds room
                // below it inside the column.
                Box(modifier = Modifier.size(13.scaleSize().dp).clip(CircleShape).background(StatusColor.Red.color).border(1.scaleSize().dp, Color.White, CircleShape))
                Spacer(modifier = Modifier.height(8.scaleSize().dp))
            }
            Spacer(modifier = Modifier.width(8.scaleSize().dp))
            // Clipping to 5 dp corners before the 30% black background rounds that background and
            // also clips every layer drawn inside this box.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(5.dp))
                    .background(Color.Black.copy(alpha = 0.3f))
            ) {
                // Drawn first, so the Box places it beneath the text row and the dividers; its 50%
                // black over the box's 30% black gives a darker tint, and the empty lambda from
                // TeamScoreViewSingletons means the Surface renders only its colour.
                Surface(
                    Modifier.fillMaxSize().height((25.scaleSize()).dp),
                    color = Color.Black.copy(alpha = 0.5f),
                    content = TeamScoreViewSingletons.teamScoreLambda
                )
                Row(
                    modifier = Modifier.fillMaxWidth()
                ) {

                    // Both columns use weight 1f, so they split the row's width equally; the
                    // vertical divider is centred at the box's horizontal middle, which falls on
                    // their shared edge.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.ROUND),
                            color = Color.White,
                            fontSize = 13.scaleSize().sp,
                            fontWeight = FontWeight.Bold
                        )

                        // Score values are read through .value, so each column shows the text
                        // those holders contain at the time of the composition; the total column
                        // reads team1Points and team2Points the same way.
                        Text(
                            text = viewModel.getTeam1Score().value,
                            color = Color.White,
                            fontSize = 14.scaleSize().sp,
                            fontWeight = FontWeight.Bold
                        )

                        Text(
                            text = viewModel.getTeam2Score().value,
                            color = Color.White,
                            fontSize = 14.scaleSize().sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(1f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.TOTAL),
                            color = Color.White,
                            fontSize = 13.scaleSize().sp,
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            text = viewModel.getTeam1Points().value,
                            color = Color.White,
                            fontSize = 14.scaleSize().sp,
                            fontWeight = FontWeight.Bold
                        )
                        // Values use 14 scaled sp against the headers' 13 and are bold white like
                        // them; this last line is team 2's total, level with team 2's round score
                        // because both columns have the same font sizes and centring.
                        Text(
                            text = viewModel.getTeam2Points().value,
                            color = Color.White,
                            fontSize = 14.scaleSize().sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // horizontal line below the header
                Divider(
                    modifier = Modifier
                        .fillMaxSize()
                        .align(Alignment.TopCenter)
                        .height(1.scaleSize().dp)
                        .offset(y = 25.scaleSize().dp),
                    color = Color.White.copy(alpha = 0.3f)
                )

                // vertical line between the round and total columns
                Divider(
                    modifier = Modifier
                        .padding(top = 25.scaleSize().dp)
                        .fillMaxHeight()
                        .align(Alignment.TopCenter)
                        .width(1.scaleSize().dp),
                    color = Color.White.copy(alpha = 0.3f)
                )
            }
        }
    }
}
