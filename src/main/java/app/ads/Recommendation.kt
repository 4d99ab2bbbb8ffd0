package app.ads

import android.content.Context
import android.content.pm.PackageManager

class Recommendation(val image: String, val name: String, private val desc: String, val packageName: String) {
    var lastShown: Long = 0

    // True when the app is not installed and the cooldown since the last showing has passed
    fun isInstalled(context: Context): Boolean {
        if (lastShown != 0L && System.currentTimeMillis() - lastShown < 60_000L * COOLDOWN_MINUTES)
            return false

        val res = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA).filter {
            it.packageName == packageName
        }

        return res.isEmpty()
    }
}
