/*
 * Wraps content in MaterialTheme, choosing between two color sets by isActive. isActive defaults
 * to whether the system is in dark theme, and the shared typography and shapes are applied either
 * way.
 */
package ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

// Initializing colors:
private val activeCardColors = darkColors()

private val inactiveCardColors = lightColors()

// Card Theme:
@Composable
fun CardTheme(isActive: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    MaterialTheme(colors = if (isActive) activeCardColors else inactiveCardColors,
            typography = defaultTextStyle,
            shapes = defaultColors,
            content = content)
}
