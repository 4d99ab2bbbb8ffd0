/*
 * Keeps the access and refresh token strings in the NETWORK shared preferences. Each read goes
 * back to the preferences, and each write uses an asynchronous apply.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences

class NetworkTokenStore(private val context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences("NETWORK", Context.MODE_PRIVATE)

    val accessToken: String?
        get() = prefs.getString("ACCESS_TOKEN", null)
    val refreshToken: String?
        get() = prefs.getString("REFRESH_TOKEN", null)

    /**
     * True only when both tokens are stored. If either one is missing, the result is false.
     */
    fun hasTokens(): Boolean = accessToken != null && refreshToken != null

    fun setAccessToken(token: String) {
        prefs.edit().putString("ACCESS_TOKEN", token).apply()
    }

    fun setRefreshToken(token: String) {
        prefs.edit().putString("REFRESH_TOKEN", token).apply()
    }
}
