/*
 * The user's consent to personalised ads, asked before any ad loads. It keeps the application
 * context that the consent form is shown with, and whether consent was given (hasConsent).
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
