/*
 * Holds Compose state for the settings screen: the selected tab, the option values and the local
 * and online statistics. Each value is read once from GameSettings or GameStats when the view
 * model is built. Each setter writes to the store first, then updates its state so the UI
 * recomposes. State is never reread afterwards, so changes made to the stores elsewhere do not
 * show until a new instance exists. Several fields mirror a store property under another name,
 * such as pointLimit from animationSpeed, hintsEnabled from isAutoPlay, autoPlay from
 * isSoundsEnabled and showHints from isEmojiEnabled.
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
    val deckType = mutableStateOf(GameSettings.instance.deckType)
    val playerNames = mutableStateOf(GameSettings.instance.aiNames)
    val difficulty = mutableStateOf(GameSettings.instance.aiLevel)
    val pointLimit = mutableStateOf(GameSettings.instance.animationSpeed)
    val hintsEnabled = mutableStateOf(GameSettings.instance.isAutoPlay)
    private val animationsEnabled = mutableStateOf(GameStats.instance.isAutoFinish)
    val autoPlay = mutableStateOf(GameSettings.instance.isSoundsEnabled)
    val showHints = mutableStateOf(GameSettings.instance.isEmojiEnabled)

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

    fun setDifficulty(i: Int) {
        GameSettings.instance.setAiLevel(i)
        difficulty.value = i
    }

    /**
     * The new name is always shown but saved only when it is non-empty and not in the current
     * list. For example, renaming index 1 to the name at index 0 updates the screen without saving
     * it. Because contains checks the old list, re-entering the same name at the same index also
     * skips saving. An index outside the list throws before anything changes.
     */
    fun renamePlayer(name: String, i: Int) {
        val names = playerNames.value.toMutableList()
        names[i] = name
        if (name.isNotEmpty() && !playerNames.value.contains(name)) {
            GameSettings.instance.setAiNames(names.toList())
        }

        playerNames.value = names
    }

    fun setPointLimit(i: Int) {
        GameSettings.instance.setAnimationSpeed(i)
        pointLimit.value = i
    }

    fun setHintsEnabled(s: Boolean) {
        GameSettings.instance.setAutoPlay(s)
        hintsEnabled.value = s
    }

    /**
     * Besides saving the deck type, gives the shared Game instance a new Dealer.
     */
    fun setDeckType(deck: GameSettings.DeckType) {
        GameSettings.instance.setDeckType(deck)
        Game.instance.setDeck(Dealer())
        deckType.value = deck
    }

    fun setShowHints(s: Boolean) {
        GameSettings.instance.setEmojiEnabled(s)
        showHints.value = s
    }

    fun setAutoPlay(s: Boolean) {
        GameSettings.instance.setSoundsEnabled(s)
        autoPlay.value = s
    }

    /**
     * Also sets the app-wide background colour, so the change shows beyond the settings screen.
     */
    fun setThemeColor(color: PlayerColor) {
        GameSettings.instance.setThemeColor(color)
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
