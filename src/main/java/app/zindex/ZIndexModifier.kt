/*
 * Layout modifier that measures its child with the incoming constraints, takes the child's size as
 * its own and places it at the origin with a fixed z-index. Only the z-index takes part in
 * equality, hashing and toString.
 */
package app.zindex

import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.platform.InspectorValueInfo
import androidx.compose.ui.unit.Constraints

internal class ZIndexModifier(private val zIndex: Float, inspectorInfo: InspectorInfo.() -> Unit) :
    LayoutModifier, InspectorValueInfo(inspectorInfo) {
    
    /**
     * Size and position stay those of the child, so only the drawing order among siblings changes.
     */
    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            // Place with zIndex parameter
            placeable.place(x = 0, y = 0, zIndex = zIndex)
        }
    }

    /**
     * Inspector info is ignored, so two instances with equal z-index values compare equal.
     */
    override fun equals(other: Any?): Boolean {
        val otherModifier = other as? ZIndexModifier ?: return false
        return zIndex == otherModifier.zIndex
    }

    override fun hashCode(): Int {
        return zIndex.hashCode()
    }

    override fun toString(): String {
        return "ZIndexModifier(zIndex=$zIndex)"
    }
}
