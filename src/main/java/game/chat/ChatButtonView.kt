/*
 * Draws a chat button as three layers in one Box: a base icon, a smaller overlay icon and a text
 * label. Their enabled state, alpha and text come from the game view model's queue state, so a
 * change there recomposes the button. A click opens or closes the reaction picker
 * (reactionPickerVisible), unless the player chose to hide emojis.
 */
package game.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.display.scaleSize
import app.settings.GameSettings
import cards.GameViewModel
import com.velteno.jallalor.R

@Composable
fun ChatButtonView(gameViewModel: GameViewModel, modifier: Modifier) {
    Box(
		modifier = modifier,
    ) {
		// Chat icon, dimmed and not clickable while disabled
		val isEnabled = gameViewModel.queue.enabled.value
		Image(
			modifier = Modifier
				.fillMaxWidth()
				.alpha(if(isEnabled) 1f else 0.5f)
				.clickable(enabled = isEnabled) { gameViewModel.reactionPickerVisible.value = GameSettings.instance.emojiEnabled && !gameViewModel.reactionPickerVisible.value },
			painter = painterResource(id = R.drawable.ic_chat),
			contentDescription = null
		)

		// The overlay icon and the label share iconAlpha, so they show and fade together. At alpha
		// 0 they are invisible but still take their place in the layout.
		Image(
			modifier = Modifier
				.alpha(gameViewModel.queue.iconAlpha.value)
				.fillMaxWidth(0.5f)
				.offset(x = 5.dp, y = -5.dp)
				.align(Alignment.TopEnd),
			painter = painterResource(id = R.drawable.ic_refuse),
			contentDescription = null
		)

		// Text label
		Text(
			modifier = Modifier
				.alpha(gameViewModel.queue.iconAlpha.value)
				.align(Alignment.TopEnd)
				.offset(x = 20.scaleSize().dp, y = -5.scaleSize().dp),
			text = gameViewModel.queue.text.value,
			color = Color.White,
			fontSize = 11.scaleSize().sp,
			fontWeight = FontWeight.Bold
		)
    }
}
