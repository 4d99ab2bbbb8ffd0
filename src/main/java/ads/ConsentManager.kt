/*
 * The user's consent to personalised ads, asked before any ad loads. It keeps the application
 * context that the consent form is shown with.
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
