/*
 * Describes a promoted app and asks the package manager whether its package is absent from the
 * device, subject to a cooldown since lastChecked.
 */
package app.ads

import android.content.Context
import android.content.pm.PackageManager

class InstalledApp constructor(_image: String, _name: String, _desc: String, _packageName: String) {

    val image: String = _image
    val name: String = _name
    val packageName: String = _packageName
    private val description: String = _desc

    var lastChecked: Long = 0

    fun isNotInstalled(context: Context): Boolean {
        val now = System.currentTimeMillis()
        // While the last check is still within the cooldown, the app is reported as installed
        if (this.lastChecked == 0L || now - this.lastChecked >= 60_000L * COOLDOWN_MINUTES) {

            val packageManager = context.packageManager
            var installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)

            // Only an exact package-name match counts, so an empty result means the package is
            // absent.
            installedApps = installedApps.filter { it1 -> it1.packageName == packageName }
            return installedApps.isEmpty()
        }
        return false
    }
}
