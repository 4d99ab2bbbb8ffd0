/*
 * Sends a Firebase Analytics screen_view event that carries the given screen name and screen
 * class.
 */
package app.ads

import android.os.Bundle
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class Analytics {

  companion object {
    fun logScreenView(name: String, className: String) {
      val bundle = Bundle().apply {
        putString("screen_name", name)
        putString("screen_class", className)
      }
      Firebase.analytics.logEvent("screen_view", bundle)
    }
  }
}
