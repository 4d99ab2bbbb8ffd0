/*
 * Draws one card as a box sized from its animated size, filled with the card's image and, when a
 * dark color is set, a translucent band over its lower part. Reading the Animatable values during
 * composition makes the box follow the running animation.
 */
package cards

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import app.nav.AppViewModel

import app.core.DrawableResolver

import kotlin.math.ceil
import kotlin.math.roundToInt

@Composable
fun CardView(appViewModel: AppViewModel, viewModel: CardModel, modifier: Modifier = Modifier, ) {
	// Declared var because a returned card swaps this resolved drawable for a fixed one below.
	var iconId = DrawableResolver.getDrawableId(viewModel.card.imageName, LocalContext.current)
	Box(
		modifier
			.size(
				viewModel.transformation.size.value.width.roundToInt().dp,
				viewModel.transformation.size.value.height.roundToInt().dp
			),
		contentAlignment = Alignment.Center,
	) {
		// a returned card shows a fixed drawable instead of its own
		if (viewModel.isReturned) {
			iconId = 2131231052
		}
		Image(
			painterResource(iconId),
			null,
			Modifier.fillMaxSize().align(Alignment.Center),
		)

		// The band is 6 dp narrower than the card, e.g. 94 dp for a 100-wide card, covers 40% of
		// its height, sits 3 dp up and uses 60% alpha whatever the color's own alpha.
		if(viewModel.darkViewColor.value != null) {
			Box(
				Modifier.offset(y = -3.dp)
					.clip(RoundedCornerShape(bottomStart = 4.dp, bottomEnd = 4.dp))
					.width((ceil(viewModel.transformation.size.value.width) - 6).dp)
					.fillMaxHeight(0.4f)
					.align(Alignment.BottomCenter)
					.background(color = viewModel.darkViewColor.value!!.copy(alpha = 0.6f))
			)
		}
	}
}
