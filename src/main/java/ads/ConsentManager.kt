/*
 * Asks for the user's consent to personalised ads before any ad loads. The consent SDK it would
 * talk to can't be had here, so it is a plain stand-in: it keeps the application context, and no
 * consent is ever recorded (hasConsent stays false).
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
