package ui.systembars

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance

/**
 * An abstraction for managing system bar colors.
 */
interface SystemBarsController {
    /**
     * Function used to set the color, and (optionally) the content color of the system bars.
     *
     * @param color The [Color] used for both the status bar and navigation bars.
     * @param darkIcons Boolean flag indicating whether dark icons should be used for the bars.
     * Defaults to `true` if [color] has a relative luminance greater than `0.5f`, `false` otherwise.
     * @param isNavigationBarContrastEnforced Boolean flag indicating whether the system should
     * enforce contrast on the navigation bar. Defaults to `true`.
     * @param transformColorForLightContent Lambda used to re-map [color] when dark icons
     * were asked for but are not in effect.
     */
    fun setSystemBarsColor(
        color: Color,
        darkIcons: Boolean = color.luminance() > 0.5f,
        isNavigationBarContrastEnforced: Boolean = true,
        transformColorForLightContent: (Color) -> Color = defaultLightContentTransform()
    ) {
        // The same color and flags go to both bars, status bar first. With the default, white
        // (luminance 1.0) gives dark icons and black (0.0) gives light ones.
        setStatusBarColor(
            color,
            darkIcons,
            transformColorForLightContent
        )
        // Only the navigation bar takes the contrast flag. The transform applies to each bar
        // separately, so one bar can be re-mapped while the other is not.
        setNavigationBarColor(
            color,
            darkIcons,
            isNavigationBarContrastEnforced,
            transformColorForLightContent
        )
    }

    /**
     * Function used to set the status bar color.
     *
     * @param color The [Color] used for the status bars.
     * @param darkIcons Boolean flag indicating whether dark icons should be used for the bars.
     * @param transformColorForLightContent Lambda used to re-map [color] when dark icons
     * were asked for but are not in effect.
     */
    fun setStatusBarColor(
        color: Color,
        darkIcons: Boolean,
        transformColorForLightContent: (Color) -> Color
    )

    /**
     * Function used to show or hide the system bars.
     *
     * @param value Whether the bars should be visible or not.
     */
    fun setSystemBarsBehavior(value: Boolean)

    /**
     * Function used to set the navigation bar color.
     *
     * @param color The [Color] used for the navigation bar.
     * @param darkIcons Boolean flag indicating whether dark icons should be used for the bars.
     * @param navigationBarContrastEnforced Boolean flag indicating whether the system should
     * enforce contrast on the navigation bar.
     * @param transformColorForLightContent Lambda used to re-map [color] when dark icons
     * were asked for but are not in effect.
     */
    fun setNavigationBarColor(
        color: Color,
        darkIcons: Boolean,
        navigationBarContrastEnforced: Boolean,
        transformColorForLightContent: (Color) -> Color
    )
}
