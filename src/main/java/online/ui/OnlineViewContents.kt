/*
 * Supplies four composable contents for the online menu buttons, each pairing one drawable with
 * one string resource. Each value is a lambda with a BoxScope receiver, so it fits a Box-based
 * content slot, but it ignores that scope and just calls OnlineContent with its two ids.
 */
package online.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.display.scaleSize
import com.velteno.jallalor.R

object OnlineViewContents {

    val playButtonContent: @Composable BoxScope.() -> Unit = {
        OnlineContent(R.drawable.ic_online, R.string.PLAY)
    }

    val onlineRankingContent: @Composable BoxScope.() -> Unit = {
        OnlineContent(R.drawable.ic_ranking, R.string.ONLINE_RANKING)
    }

    val onlineFriendContent: @Composable BoxScope.() -> Unit = {
        OnlineContent(R.drawable.ic_friends, R.string.ONLINE_FRIEND)
    }

    val onlineTournamentContent: @Composable BoxScope.() -> Unit = {
        OnlineContent(R.drawable.ic_tournom, R.string.ONLINE_TOURNAMENT)
    }

    // Icon above a label, sizes scaled to the screen metrics
    @Composable
    private inline fun OnlineContent(imageId: Int, textId: Int) {
        // Icon and label are centred horizontally against each other, and Column's default places
        // them from the top.
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The null content description marks the icon as decorative, leaving the label below
            // to carry the meaning.
            Image(
                painter = painterResource(id = imageId),
                contentDescription = null,
                modifier = Modifier.size(scaleSize(100).dp, scaleSize(100).dp)
            )
            // Gap, icon side and font size all pass through scaleSize, so they scale together.
            Spacer(modifier = Modifier.height(scaleSize(8).dp))
            // The label is always white and bold, so it needs a darker background.
            Text(
                text = stringResource(id = textId),
                color = Color.White,
                fontSize = scaleSize(18).sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
