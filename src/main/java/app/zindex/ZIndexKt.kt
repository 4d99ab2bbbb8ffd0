/*
 * Adds a Modifier extension that appends a ZIndexModifier holding the z-index and its inspector
 * name and value.
 */
package app.zindex

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.debugInspectorInfo

fun Modifier.zIndex(zIndex: Float): Modifier {
    return this.then(ZIndexModifier(zIndex = zIndex, inspectorInfo = debugInspectorInfo {
        name = "zIndex"
        value = zIndex
    }))
}
