/*
 * Wraps content in MaterialTheme with the shared typography and padding shapes. The dark or light
 * color set is picked by darkTheme, which defaults to the system setting.
 */
package common.ui.theme

import d0.MaterialTheme
import d0.darkColors
import d0.lightColors
import f0.Composable
import s.isSystemInDarkTheme

/**
 * Both schemes are built once at file level, so every composition reuses the same instances.
 */
private val darkScheme = darkColors()

private val lightScheme = lightColors()

@Composable
fun CardTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    val colors = if (darkTheme) darkScheme else lightScheme

    MaterialTheme(colors = colors, typography = typography, shapes = padding, content = content)
}
