/*
 * The one screen scale factor that every size in the app is multiplied by: the screen's short side
 * against the 360 dp the layouts are drawn for, so a 360 dp high landscape phone gives 1.
 */
package app.core

import android.content.res.Resources

class ScreenScale {
    var scale: Float = Resources.getSystem().displayMetrics.let {
        minOf(it.widthPixels, it.heightPixels) / it.density / 360f
    }

    companion object {
        val instance: ScreenScale by lazy { ScreenScale() }
    }
}
