/*
 * The reaction picker: one row of the game's reactions (the default ones and those bought in the
 * shop). A tap sends that reaction through showReaction, which also closes the picker.
 */
package game.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.core.DrawableResolver
import app.display.scaleSize
import app.gameboard.coroutines.GameViewModel

@Composable
fun ReactionPickerView(gameViewModel: GameViewModel, modifier: Modifier) {
    Row(modifier = modifier.background(Color.Black.copy(alpha = 0.7f), RoundedCornerShape(8.dp)).padding(4.dp)) {
        gameViewModel.reactions.forEach { reaction ->
            Image(
                painter = painterResource(DrawableResolver.getDrawableId(reaction, LocalContext.current)),
                contentDescription = reaction,
                modifier = Modifier
                    .padding(2.dp)
                    .size(30.scaleSize().dp)
                    .clickable { gameViewModel.showReaction(reaction) }
            )
        }
    }
}
