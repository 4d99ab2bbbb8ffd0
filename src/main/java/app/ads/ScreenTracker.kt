/*
 * Logs one screen-view analytics event carrying the given screen name and class.
 */
package app.ads

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class ScreenTracker {

    companion object {
        fun trackScreen(name: String,className : String) {
            val screenParams = Bundle().apply {
                putString("screen_name", name)
                putString("screen_class", className)
            }

            // The predefined event and key names let analytics report this as a screen view.
            Firebase.analytics.logEvent("screen_view", screenParams)
        }
    }

}
