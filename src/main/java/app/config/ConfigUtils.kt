/*
 * Screen configuration helpers: a tablet is a screen whose smallest width is at least 600 dp.
 */
package app.config

import android.content.res.Configuration

object ConfigUtils {
    fun isTablet(configuration: Configuration): Boolean = configuration.smallestScreenWidthDp >= 600
}
