/*
 * What the player has bought and still holds. The only entitlement asked for is no-ads, which
 * runs until GameSettings.noAdsTime (epoch milliseconds, set from the player's "no_ads_" items).
 */
package app.store

import app.settings.GameSettings

class Entitlements {

    /** True while the player's no-ads time runs. */
    fun isNoAds(): Boolean = GameSettings.instance.noAdsTime > System.currentTimeMillis()

    companion object {
        val instance: Entitlements by lazy { Entitlements() }
    }
}
