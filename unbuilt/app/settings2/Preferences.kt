/*
 * Wraps the "SETTINGS" preferences file behind typed getters and setters for game, display and
 * ad-popup settings, reached through one lazily created instance. loadPreferences must run before
 * any other call, because the preferences field is lateinit. Enum settings are stored by ordinal.
 * Animation speed is kept in memory after its first read or any write.
 */
package app.settings2

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import common.ui.theme.CardColor

/**
 * Central settings storage for the app.
 */
class Preferences {

    // -------------------------------------------------------------------------
    // Enums & Constants
    // -------------------------------------------------------------------------

    enum class DeckStyle {
        /**
         * Entries are saved by ordinal under DECK_TYPE, so reordering them changes which style a
         * saved value maps to.
         */
        French,
        English,
        Simple,
    }

    /**
     * The holder creates the single Preferences object that instance returns.
     */
    private object SettingsHolder {
        val settings = Preferences()
    }

    companion object {
        private val defaultThemeColor: CardColor = CardColor.Cyan
        private val defaultDeckType: DeckStyle = DeckStyle.French

        /**
         * Fallback names, used when no set is stored or the stored set has fewer entries than this
         * one.
         */
        private val defaultAiNames = setOf(
            "Marc", "Jake",
            "Marie", "Peter",
            "Emma", "Julia",
        )

        val instance: Preferences by lazy { SettingsHolder.settings }
    }

    // -------------------------------------------------------------------------
    // Initialization
    // -------------------------------------------------------------------------

    lateinit var preferences: SharedPreferences
    /**
     * Null until the speed is first read or written. After that, getAnimationSpeed skips the
     * preferences lookup.
     */
    private var animationSpeedCache: Int? = null

    fun loadPreferences(context: Context) {
        preferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
    }

    // -------------------------------------------------------------------------
    // Preferences API
    // -------------------------------------------------------------------------

    fun getAiLevel(): Int = preferences.getInt("AI_LEVEL", 1)

    /**
     * A stored set of 4 names has fewer than the 6 defaults and is replaced by them. A set of 6 or
     * more is returned in whatever order the set yields.
     */
    fun getAiNames(): List<String> {
        val names = preferences.getStringSet("AI_NAMES", defaultAiNames)?.toList()
            ?: defaultAiNames.toList()

        return if (names.size < defaultAiNames.size) {
            defaultAiNames.toList()
        } else {
             names
        }
    }

    fun getAnimationSpeed(): Int {
        animationSpeedCache?.let {
            return it
        }

        // The default 1 is the speed that adjustDuration leaves unscaled.
        val speed = preferences.getInt("ANIMATION_SPEED", 1)
        animationSpeedCache = speed
        return speed
    }

    fun getAutoPlay(): Boolean = preferences.getBoolean("AUTO_PLAY", false)

    /**
     * With nothing stored, the default ordinal 0 maps back to French.
     */
    fun getDeckType(): DeckStyle {
        val value = preferences.getInt("DECK_TYPE", defaultDeckType.ordinal)
        val values = DeckStyle.values()
        return values[value]
    }

    fun getEmojiEnabled(): Boolean = preferences.getBoolean("EMOJI_ENABLED", true)

    fun getNoAccount(): Boolean = preferences.getBoolean("NO_ACCOUNT", false)

    fun getNoAdsNextPopupDate(): Long = preferences.getLong("NO_ADS_NEXT_POPUP_DATE", 0)

    fun getNoAdsPopupSoonShown(): Boolean = preferences.getBoolean("NO_ADS_POPUP_SOON_SHOWN", false)

    fun getNoAdsTime(): Long = preferences.getLong("NO_ADS_TIME", 0)

    /**
     * The getter and the setter share this key as spelled, so both must change together.
     */
    fun getSoundsEnabled(): Boolean = preferences.getBoolean("SOUNDS_ENABLES", true)

    /**
     * Defaults to Cyan's ordinal, then indexes CardColor.values() with the stored number.
     */
    fun getThemeColor(): CardColor {
        val colorId = preferences.getInt("THEME_COLOR", defaultThemeColor.ordinal)
        return CardColor.values()[colorId]
    }

    fun setAiLevel(value: Int) = preferences.edit { putInt("AI_LEVEL", value) }

    fun setAiNames(value: List<String>) = preferences.edit { putStringSet("AI_NAMES", value.toSet()) }

    /**
     * The cache is updated first, so the next getAnimationSpeed returns the new speed without
     * reading preferences.
     */
    fun setAnimationSpeed(speed: Int) {
        animationSpeedCache = speed
        preferences.edit { putInt("ANIMATION_SPEED", speed) }
    }

    fun setAutoPlay(value: Boolean) = preferences.edit { putBoolean("AUTO_PLAY", value) }

    fun setDailyFreeGameCount(count: Int) = preferences.edit { putInt("DAILY_FREE_GAME_COUNT", count) }

    fun setDeckType(value: DeckStyle) = preferences.edit { putInt("DECK_TYPE", value.ordinal) }

    fun setEmojiEnabled(value: Boolean) = preferences.edit { putBoolean("EMOJI_ENABLED", value) }

    fun setLastInterTime(value: Long) = preferences.edit { putLong("LAST_INTER_TIME", value) }

    fun setNoAccount(value: Boolean) = preferences.edit { putBoolean("NO_ACCOUNT", value) }

    fun setNoAdsNextPopupDate(value: Long) = preferences.edit { putLong("NO_ADS_NEXT_POPUP_DATE", value) }

    fun setNoAdsPopupSoonShown(value: Boolean) = preferences.edit { putBoolean("NO_ADS_POPUP_SOON_SHOWN", value) }

    fun setNoAdsTime(value: Long) = preferences.edit { putLong("NO_ADS_TIME", value) }

    fun setSoundsEnabled(value: Boolean) = preferences.edit { putBoolean("SOUNDS_ENABLES", value) }

    fun setThemeColor(value: CardColor) = preferences.edit { putInt("THEME_COLOR", value.ordinal) }
}
