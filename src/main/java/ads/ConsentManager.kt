/*
 * Asks for the user's consent to personalised ads before any ad loads. The consent SDK it would
 * talk to can't be had here, so it is a plain stand-in: it only keeps the application context.
 */
package ads

import android.content.Context

class ConsentManager {
    lateinit var context: Context

    fun init(context: Context) {
        this.context = context
    }

    companion object {
        val instance: ConsentManager by lazy { ConsentManager() }
    }
}
