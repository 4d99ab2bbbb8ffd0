/*
 * Builds the Shapes set that CardTheme passes to MaterialTheme as its shapes.
 */
package ui.theme

import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape

val defaultColors = Shapes(
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(4.dp),
    large = RoundedCornerShape(0.dp)
)
