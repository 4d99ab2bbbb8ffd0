/*
 * Holds Compose state for the settings screen: the selected tab, the option values and the local
 * and online statistics. Each value is read once from GameSettings or GameStats when the view
 * model is built. Each setter writes to the store first, then updates its state so the UI
 * recomposes. The statistics are read again (loadStats) each time their tab is opened, so a
 * game's changes show. Each option field is named after the option it shows and its
 * setter writes that option's key: speed = animationSpeed, automaticPass = autoPlay, playSound =
 * soundsEnabled.
 */
package app.settings.ui

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.jallalor.ai.Dealer
import app.jallalor.ai.GameStats
import app.multiplayer.Game
import app.nav.AppViewModel
import app.settings.GameSettings
import ui.theme.PlayerColor

class SettingsViewModel : ViewModel() {
    val selectedTab = mutableStateOf(SettingsTab.Options)

    // Options
    val themeColor = mutableStateOf(GameSettings.instance.themeColor)
    val deck = mutableStateOf(GameSettings.instance.deckType)
    val aiNames = mutableStateOf(GameSettings.instance.aiNames)
    val aiLevel = mutableStateOf(GameSettings.instance.aiLevel)
    val speed = mutableStateOf(GameSettings.instance.animationSpeed)
    val automaticPass = mutableStateOf(GameSettings.instance.autoPlay)
    private val animationsEnabled = mutableStateOf(GameStats.instance.isAutoFinish)
    val playSound = mutableStateOf(GameSettings.instance.soundsEnabled)
    val emojiEnabled = mutableStateOf(GameSettings.instance.emojiEnabled)

    // Statistics
    val roundWins = mutableStateOf(GameStats.instance.localGamesPlayed)
    val totalWins = mutableStateOf(GameStats.instance.onlineGamesPlayed)
    val roundRatio = mutableStateOf(GameStats.instance.localWinRate)
    val totalRatio = mutableStateOf(GameStats.instance.onlineWinRate)
    val roundPoints = mutableStateOf(GameStats.instance.localDealsPlayed)
    val totalPoints = mutableStateOf(GameStats.instance.onlineDealsPlayed)
    val roundBids = mutableStateOf(GameStats.instance.localCapotCount)
    val totalBids = mutableStateOf(GameStats.instance.onlineCapotCount)
    val roundTricks = mutableStateOf(GameStats.instance.localAverageScore)
    val totalTricks = mutableStateOf(GameStats.instance.onlineAverageScore)

    fun loadStats() {
        roundWins.value = GameStats.instance.localGamesPlayed
        totalWins.value = GameStats.instance.onlineGamesPlayed
        roundRatio.value = GameStats.instance.localWinRate
        totalRatio.value = GameStats.instance.onlineWinRate
        roundPoints.value = GameStats.instance.localDealsPlayed
        totalPoints.value = GameStats.instance.onlineDealsPlayed
        roundBids.value = GameStats.instance.localCapotCount
        totalBids.value = GameStats.instance.onlineCapotCount
        roundTricks.value = GameStats.instance.localAverageScore
        totalTricks.value = GameStats.instance.onlineAverageScore
    }

    /**
     * Clears the local statistics in GameStats, then zeroes the matching round states; roundRatio
     * holds a Float, hence 0f.
     */
    fun resetRoundStats() {
        GameStats.instance.resetLocalStats()
        roundWins.value = 0
        roundPoints.value = 0
        roundBids.value = 0
        roundRatio.value = 0f
        roundTricks.value = 0
    }

    fun resetTotalStats() {
        GameStats.instance.resetOnlineStats()
        totalWins.value = 0
        totalPoints.value = 0
        totalBids.value = 0
        totalRatio.value = 0f
        totalTricks.value = 0
    }

    fun setAiLevel(i: Int) {
        GameSettings.instance.aiLevel = i
        aiLevel.value = i
    }

    /**
     * The new name is always shown but saved only when it is non-empty and not in the current
     * list. For example, renaming index 1 to the name at index 0 updates the screen without saving
     * it. Because contains checks the old list, re-entering the same name at the same index also
     * skips saving. An index outside the list throws before anything changes.
     */
    fun setAiName(name: String, i: Int) {
        val names = aiNames.value.toMutableList()
        names[i] = name
        if (name.isNotEmpty() && !aiNames.value.contains(name)) {
            GameSettings.instance.aiNames = names.toList()
        }

        aiNames.value = names
    }

    fun setSpeed(i: Int) {
        GameSettings.instance.animationSpeed = i
        speed.value = i
    }

    fun setAutomaticPass(s: Boolean) {
        GameSettings.instance.autoPlay = s
        automaticPass.value = s
    }

    /**
     * Besides saving the deck type, gives the shared Game instance a new Dealer.
     */
    fun setDeck(deck: GameSettings.DeckType) {
        GameSettings.instance.deckType = deck
        Game.instance.deck = Dealer()
        this.deck.value = deck
    }

    fun setEmojiEnabled(s: Boolean) {
        GameSettings.instance.emojiEnabled = s
        emojiEnabled.value = s
    }

    fun setPlaySound(s: Boolean) {
        GameSettings.instance.soundsEnabled = s
        playSound.value = s
    }

    /**
     * Also sets the app-wide background colour, so the change shows beyond the settings screen.
     */
    fun setThemeColor(color: PlayerColor) {
        GameSettings.instance.themeColor = color
        themeColor.value = color
        AppViewModel.instance.background.value = color.color
    }

    /**
     * Open settings options tab
     */
    fun openOptions() {
        // Called from SettingsView when it is disposed, so the screen reopens on this tab.
        selectedTab.value = SettingsTab.Options
    }

    fun reloadApp() {
        AppViewModel.instance.clearOverlay()
    }

    enum class SettingsTab {
        Scores,
        Options,
        Statistics,
        Help
    }
}
