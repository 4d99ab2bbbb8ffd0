// Stand-in for Firebase Analytics, which is not served here: it keeps the events logged, in order,
// so that they can be read back on this machine; nothing is sent anywhere.
package com.google.firebase.analytics

import android.os.Bundle

class FirebaseAnalytics {
    val events = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        synchronized(events) { events.add(name to params) }
    }

    companion object {
        val instance = FirebaseAnalytics()
    }
}
