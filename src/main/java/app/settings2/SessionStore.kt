/*
 * Stores an access token and a refresh token under separate keys in the private "NETWORK"
 * preferences file. hasTokens is true only when both are stored.
 */
package app.settings2

import android.content.Context
import androidx.core.content.edit

class SessionStore(private val context: Context) {
    private val prefs = context.getSharedPreferences("NETWORK", Context.MODE_PRIVATE)

    /**
     * Each key is removed in its own edit block, so each removal is saved on its own.
     */
    fun clearTokens() {
        prefs.edit { remove("ACCESS_TOKEN") }
        prefs.edit { remove("REFRESH_TOKEN") }
    }

    fun getAccessToken(): String? = prefs.getString("ACCESS_TOKEN", null)

    fun getRefreshToken(): String? = prefs.getString("REFRESH_TOKEN", null)

    fun hasTokens(): Boolean = (getAccessToken() != null) && (getRefreshToken() != null)

    fun setAccessToken(token: String) = prefs.edit { putString("ACCESS_TOKEN", token) }

    fun setRefreshToken(token: String) = prefs.edit { putString("REFRESH_TOKEN", token) }
}
