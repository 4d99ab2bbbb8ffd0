/*
 * Supplies Compose animation converters that turn Offset, Size and Rect values into fixed-width
 * animation vectors and back, so an Animatable can interpolate them component by component. Each
 * converter pairs a forward function object with its inverse, and both must use the same component
 * order so a round trip returns the original value.
 */
package cards

import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.AnimationVector4D
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size

object CardVectorConverters {
	val offsetConverter: TwoWayConverter<Offset, AnimationVector2D> = TwoWayConverter(
		OffsetToVector,
		VectorToOffset,
	)

	val sizeConverter: TwoWayConverter<Size, AnimationVector2D> = TwoWayConverter(
		SizeToVector,
		VectorToSize,
	)

	private val rectConverter: TwoWayConverter<Rect, AnimationVector4D> = TwoWayConverter(
		RectToVector,
		VectorToRect,
	)


	/**
	 * Offset x and y map to v1 and v2, so Offset(3f, 4f) becomes AnimationVector2D(3f, 4f) and
	 * converts back unchanged.
	 */
	object OffsetToVector : (Offset) -> AnimationVector2D {
		override fun invoke(it: Offset): AnimationVector2D = AnimationVector2D(it.x,  it.y)
	}

	object VectorToOffset : (AnimationVector2D) -> Offset {
		override fun invoke(it: AnimationVector2D): Offset = Offset(it.v1, it.v2)
	}

	/**
	 * Edges go into v1 to v4 as left, top, right, bottom, the order VectorToRect reads them back
	 * in.
	 */
	object RectToVector : (Rect) -> AnimationVector4D {
		override fun invoke(it: Rect): AnimationVector4D =
			AnimationVector4D(it.left, it.top, it.right, it.bottom)
	}

	object VectorToRect : (AnimationVector4D) -> Rect {
		override fun invoke(it: AnimationVector4D): Rect = Rect(it.v1, it.v2, it.v3, it.v4)
	}

	object SizeToVector : (Size) -> AnimationVector2D {
		override fun invoke(it: Size): AnimationVector2D = AnimationVector2D(
			it.width, it.height
		)
	}

	object VectorToSize : (AnimationVector2D) -> Size {
		override fun invoke(it: AnimationVector2D): Size = Size(it.v1, it.v2)
	}
}
