/*
 * Stores game options in the SETTINGS shared preferences behind typed properties. Each getter
 * reads the stored value with a default, and each setter writes it with an asynchronous apply.
 * Every caller shares one object reached through instance. load must run with a Context before any
 * property is used, because preferences is lateinit. Enum options are stored by their ordinal, so
 * reordering DeckType or PlayerColor changes what saved values mean.
 */
package app.settings

import android.content.Context
import android.content.SharedPreferences
import ui.theme.PlayerColor

class GameSettings {
    private object SettingsHolder {
        val settings = GameSettings()
    }

    lateinit var preferences: SharedPreferences
    /**
     * Only animationSpeed is cached in memory. The setter updates the cache before writing, so a
     * read right after a set sees the new value.
     */
    private var cachedAnimationSpeed: Int? = null

    /**
     * The stored ordinal must index DeckType.values(). When nothing is stored, the default is
     * French.
     */
    var deckType: DeckType
        get() = DeckType.values()[preferences.getInt("DECK_TYPE", DEFAULT_DECK_TYPE.ordinal)]
        set(deckType) {
            preferences.edit().putInt("DECK_TYPE", deckType.ordinal).apply()
        }

    var animationSpeed: Int
        get() {
            val cachedSpeed = this.cachedAnimationSpeed
            if (cachedSpeed != null) {
                return cachedSpeed
            } else {
                return preferences.getInt("ANIMATION_SPEED", 1).also { this.cachedAnimationSpeed = it }
            }

        }
        set(animationSpeed) {
            cachedAnimationSpeed = animationSpeed
            preferences.edit().putInt("ANIMATION_SPEED", animationSpeed).apply()
        }

    var autoPlay: Boolean
        get() = preferences.getBoolean("AUTO_PLAY", false)
        set(autoPlay) {
            preferences.edit().putBoolean("AUTO_PLAY", autoPlay).apply()
        }

    var aiLevel: Int
        get() = preferences.getInt("AI_LEVEL", 1)
        set(aiLevel) {
            preferences.edit().putInt("AI_LEVEL", aiLevel).apply()
        }

    /**
     * Falls back to the six default names when nothing is stored or when fewer names than the
     * defaults are stored. For example, a stored set of four names yields the defaults. Names pass
     * through a set, so duplicates collapse and their order is not kept.
     */
    var aiNames: List<String>
        get() = preferences.getStringSet("AI_NAMES", DEFAULT_AI_NAMES)?.toList()
            .let { names ->
                if (names == null) {
                    DEFAULT_AI_NAMES.toList()
                } else if (names.size < DEFAULT_AI_NAMES.size) {
                    DEFAULT_AI_NAMES.toList()
                } else {
                    names
                }
            }
        set(names) {
            preferences.edit().putStringSet("AI_NAMES", names.toSet()).apply()
        }

    var soundsEnabled: Boolean
        get() = preferences.getBoolean("SOUNDS_ENABLES", true)
        set(value) {
            preferences.edit().putBoolean("SOUNDS_ENABLES", value).apply()
        }

    var emojiEnabled: Boolean
        get() = preferences.getBoolean("EMOJI_ENABLED", true)
        set(emojiEnabled) {
            preferences.edit().putBoolean("EMOJI_ENABLED", emojiEnabled).apply()
        }

    var themeColor: ui.theme.PlayerColor
        get() = PlayerColor.values()[preferences.getInt("THEME_COLOR", DEFAULT_THEME_COLOR.ordinal)]
        set(color) {
            preferences.edit().putInt("THEME_COLOR", color.ordinal).apply()
        }

    var noAdsTime: Long
        get() = preferences.getLong("NO_ADS_TIME", 0.toLong())
        set(time) {
            preferences.edit().putLong("NO_ADS_TIME", time).apply()
        }

    fun load(context: Context) {
        preferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
    }

    enum class DeckType {
        French,
        English,
        Simple
    }

    companion object {
        private val DEFAULT_THEME_COLOR: PlayerColor = defaultThemeColor()

        private val DEFAULT_DECK_TYPE: DeckType = DeckType.French

        private val DEFAULT_AI_NAMES = setOf(
            "Marc",
            "Jake",
            "Marie",
            "Peter",
            "Emma",
            "Julia"
        )

        /**
         * The lazy wrapper and the holder object both put off creating the single GameSettings
         * until instance is first read.
         */
        private val lazySettings: Lazy<GameSettings> =
            lazy { SettingsHolder.settings }

        private fun defaultThemeColor(): PlayerColor {
            return PlayerColor.Cyan
        }

        val instance: GameSettings
            get() = lazySettings.value
    }
}
