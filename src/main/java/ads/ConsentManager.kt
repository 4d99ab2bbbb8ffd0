/*
 * The user's consent to personalised ads. It keeps the application context, and hasConsent, which
 * nothing sets: no consent form runs in this build, so it stays false (the paywall reads it).
 */
package ads

import android.content.Context

class ConsentManager {
    lateinit var context: Context
    var hasConsent = false

    fun init(context: Context) {
        this.context = context
    }

    companion object {
        val instance: ConsentManager by lazy { ConsentManager() }
    }
}
