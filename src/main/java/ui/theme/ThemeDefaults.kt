/*
 * Builds the Shapes set that CardTheme passes to MaterialTheme as its shapes.
 */
package ui.theme

import androidx.compose.material.Shapes
import androidx.compose.ui.unit.dp
import x.g_2

val defaultColors = Shapes(
    small = g_2.e(4.dp),
    medium = g_2.e(4.dp),
    large = g_2.e(0.dp)
)
