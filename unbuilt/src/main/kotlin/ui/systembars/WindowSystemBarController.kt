/*
 * Implements SystemBarsController for an Android Window. Icon settings go through a
 * WindowInsetsControllerCompat built from the window and view, and bar colors are written straight
 * to the window. With a null window there is no insets controller, and every call does nothing.
 */
package ui.systembars

import android.os.Build
import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class WindowSystemBarController(private val view: View, private val window: Window?) : SystemBarsController {
    fun setStatusBarDarkIcons(value: Boolean) {
        insetsController?.e(value)
    }

    fun setNavigationBarDarkIcons(value: Boolean) {
        insetsController?.d(value)
    }

    fun setNavigationBarContrastEnforced(value: Boolean) {
        // The window's contrast flag exists only from API 29, so older versions ignore the
        // request.
        if (Build.VERSION.SDK_INT >= 29) {
            window?.isNavigationBarContrastEnforced = value
        }
    }

    override fun setStatusBarColor(color: Color, darkIcons: Boolean, transformColorForLightContent: (Color) -> Color) {
        setStatusBarDarkIcons(darkIcons)
        window?.apply {
            statusBarColor = (
                if (darkIcons && (this@WindowSystemBarController.insetsController?.c() != true)) {
                    transformColorForLightContent.invoke(color)
                } else {
                    color
                }
            ).toArgb()
        }
    }

    override fun setNavigationBarColor(
        color: Color,
        darkIcons: Boolean,
        navigationBarContrastEnforced: Boolean,
        transformColorForLightContent: (Color) -> Color
    ) {
        setNavigationBarDarkIcons(darkIcons)
        setNavigationBarContrastEnforced(navigationBarContrastEnforced)
        window?.apply {
            navigationBarColor = (
                if (darkIcons && (this@WindowSystemBarController.insetsController?.b() != true)) {
                    transformColorForLightContent.invoke(color)
                } else {
                    color
                }
            ).toArgb()
        }
    }

    override fun setSystemBarsBehavior(value: Boolean) {
        if (value) {
            insetsController?.g(WindowInsetsCompat.Type.d())
        } else {
            insetsController?.a(WindowInsetsCompat.Type.d())
        }
    }

    /**
     * Created once at construction; the methods above read this field only after it is set.
     */
    private val insetsController: WindowInsetsControllerCompat? =
        window?.let { WindowCompat.getInsetsController(it, view) }
}
