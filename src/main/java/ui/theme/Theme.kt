/*
 * Wraps content in MaterialTheme, choosing between two color sets by isActive. isActive defaults
 * to whether the system is in dark theme, and the shared typography and shapes are applied either
 * way.
 */
package ui.theme

import a0.h_2
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

// Initializing colors:
private val activeCardColors = h_2.d()

private val inactiveCardColors = h_2.g()

// Card Theme:
@Composable
fun CardTheme(isActive: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colors = if (isActive) activeCardColors else inactiveCardColors,
            typography = defaultTextStyle,
            shapes = defaultColors,
            content = content)
}
