package cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.IntOffset
import androidx.lifecycle.ViewModel

/**
 * State for one card; transformation holds the animatables that CardView reads for its size.
 */
class CardModel(
	private val id: Int,
	val transformation: CardAnimations,
	var zIndex: Int = 0,
	val isReturned: Boolean = false,
	var position: CardZone,
	var canPlay: Boolean = false,
	private var isSelected: Boolean = false,
	val isDisabled: Boolean = false,
	var isPlayed: Boolean = false,
	var isVisible: Boolean =  true,
	private val didScale : Boolean = false,
	private var isAnimating: Boolean = false,
	val darkViewColor: MutableState<Color?> = mutableStateOf(null),
	var playCount: Int = 0,
	val card: Card,
	private val set: Int = -1
) : ViewModel() {
	/**
	 * Where a card currently sits on the board.
	 */
	enum class CardZone {
		Hand,
		Center,
		CurrentPlayer,
		Player1,
		Player2,
		Player3,
		Discard,
		Draw,
		Waiting
	}
	/**
	 * Offset and size animate through the 2D converters; both start at rest, offset at zero and
	 * size at the board's card size. Scale starts at 1 (the board lays hand and seat cards out at 1,
	 * played cards at TableView.playScale).
	 */
	class CardAnimations(
		val offset: Animatable<Offset, AnimationVector2D> = Animatable(
			Offset.Zero,
			CardVectorConverters.offsetConverter,
			Offset.Zero
		),
		val size: Animatable<Size, AnimationVector2D> = Animatable(
			TableView.cardSize,
			CardVectorConverters.sizeConverter,
			TableView.cardSize,
		),
		val alpha: Animatable<Float, AnimationVector1D> = Animatable(1f),
		val rotation: Animatable<Float, AnimationVector1D> = Animatable(0f),
		val scale: Animatable<Float, AnimationVector1D> = Animatable(1f),
		private val packedColor: IntOffset = IntOffset.Zero
	)
}
