/*
 * The paywall before a Quick game (app/ui/local/LocalView asks it before starting one): each day
 * the first LocalSettings.freeGames quick games are free, the next ones
 * meet the paywall (pay LocalSettings.price coins, buy coins or remove ads), unless the player's
 * no-ads time runs. Both values come from Remote Config through LocalSettings; the day's count is
 * kept in LocalSettings' preferences.
 */
package app.ads

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PaywallManager {

    /** True when today's free games are used up and no no-ads time runs; else counts this game. */
    fun shouldShowPaywall(): Boolean {
        if (AdService.instance.isAdSuppressed) return false
        val preferences = LocalSettings.getInstance().preferences
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val played = if (preferences.getString("PAYWALL_DAY", null) == today) preferences.getInt("PAYWALL_GAMES", 0) else 0
        if (played >= LocalSettings.getInstance().freeGames) return true
        preferences.edit().putString("PAYWALL_DAY", today).putInt("PAYWALL_GAMES", played + 1).apply()
        return false
    }

    companion object {
        val instance: PaywallManager by lazy { PaywallManager() }
    }
}
