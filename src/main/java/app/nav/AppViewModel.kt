/*
 * Holds the app's navigation and session state as Compose observable values and keeps them in step
 * with a NavHostController. Every screen change goes through navigate or goBack, which set
 * [scene], move the back stack and then switch the recommendation banner on or off. At start-up,
 * initialize chooses between restoring, reusing stored tokens, asking sibling apps for a session,
 * or registering a new account; register fills [config] from the server reply. navController is
 * lateinit, so it must be assigned before any navigation or initialize call. paywallBuy and
 * applyNoAdsEntitlements read or replace the player in [config].
 */
package app.nav

import android.app.Application
import android.os.Build
import android.provider.Settings
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController
import app.ads.LocalSettings
import app.ads.Recommendation
import app.ads.RecommendationService
import com.google.accompanist.systemuicontroller.SystemUiController
import com.velteno.common.network.model.BuyItemRequest
import com.velteno.common.network.model.Player
import com.velteno.common.network.model.RegisterRequest
import app.multiplayer.Game
import app.multiplayer.GameState
import app.settings.GameSettings
import app.session.NetworkService
import ui.theme.PlayerColor
import com.velteno.common.broadcast.BroadcastListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppViewModel(app: Application) : AndroidViewModel(app) {
    lateinit var navController: NavHostController
    lateinit var systemUiController: SystemUiController
    /**
     * Mirrors the current route, so it must change together with navController, since goBack and
     * parentOf read it to decide where to go.
     */
    val scene       = mutableStateOf(Scene.Splash)
    val overlay     = mutableStateOf<Scene?>(null)      // optional screen drawn on top of [scene]
    val background  = mutableStateOf(PlayerColor.Gray.color)
    /**
     * Player returned by the server; set here only by register and paywallBuy, and null until
     * then.
     */
    val config      = mutableStateOf<Player?>(null)
    val snackbar    = mutableStateOf(SnackbarHostState())
    val ready       = mutableStateOf(false)
    val promptVisible = mutableStateOf(false)
    val noticeDismissed = mutableStateOf(false)
    val sceneData     = mutableStateOf<Recommendation?>(null)
    val paywallOpen   = mutableStateOf(false)
    val buyInProgress = mutableStateOf(false)

    /**
     * Set to the restore flag at the start of initialize and cleared before the restore branch
     * returns.
     */
    private var restoring           = false

    private val application: Application = app

    /**
     * Each route string is a NavHost destination; hasOnlineAndWaitingScreens compares back stack
     * routes against these strings.
     */
    enum class Scene(val route: String) {
        Splash("splash"),
        Home("home"),
        Online("online"),
        Waiting("waiting"),
        Local("local"),
        GarreVo("private_game"),
            GarreVoCreate("private_game_create"),
            GarreVoWaiting("private_game_waiting"),
            GarreVoPlayers("private_game_players"),
        EditPlayer("edit_player"),
        Rank("rank"),
        Tournament("tournament"),
        TournamentResult("tournament_result"),
        Link("link"),
        Settings("settings"),
        About("about"),
        ReleaseNotes("release_notes"),
        Shop("shop"),
        Game("game"),
        Resume("resume"),
    }

    companion object {
        /**
         * Lateinit, so reading it before something assigns it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: AppViewModel
    }

    /** True while the release notes (V2, or V2.1 for President) have not been shown yet. */
    private fun shouldShowReleaseNotes(): Boolean =
        LocalSettings.getInstance().didShowMessage == false
            || ("JALLALOR".lowercase() == "president"
                && LocalSettings.getInstance().getDidShowPresidentMessage() == false)

    /**
     * The restore path ignores the getPlayer reply. The token path keeps the stored account unless
     * the server answers 404, and other errors leave state untouched. The recursive call after the
     * sibling request enters the token branch, because it runs only when tokens now exist, so it
     * cannot loop.
     */
    suspend fun initialize(restore: Boolean) {
        restoring = restore
        if (restore) {
            background.value = GameSettings.instance.themeColor.color
            scene.value      = Scene.Home
            // With inclusive false, Home stays as the top entry and only the screens above it are
            // removed.
            navController.popBackStack(Scene.Home.route, false)
            NetworkService.instance.getPlayer()
            restoring = false
            return
        }
        if (NetworkService.instance.cache.hasTokens()) {
            if (shouldShowReleaseNotes()) overlay.value = Scene.ReleaseNotes
            val result = NetworkService.instance.getPlayer()
            // The reply is a pair; success means a player is present and no error came back.
            if (result.first != null && result.second == null) return
            if (result.second?.value?.httpCode == 404) {
                // Account no longer known to the server: register again.
                register()
            }
            return
        }

        // Not logged in: the release notes are not shown.
        LocalSettings.getInstance().didShowMessage = true
        LocalSettings.getInstance().setDidShowPresidentMessage(true)
        if (BroadcastListener.requestSessionFromSiblingApps(getApplication())) {
            // Gives sibling apps time to answer before tokens are checked again.
            delay(3000)
            // Another app may have logged in meanwhile.
            if (NetworkService.instance.cache.hasTokens()) initialize(restore)
            else register()
            return
        }
        register()
    }

    /** True if both the Online and a Waiting/GarreVo route are in the back stack. */
    fun hasOnlineAndWaitingScreens(): Boolean {
        // Walks entries in stack order and returns as soon as both flags are set.
        val backStack = navController.currentBackStack.value
        var hasOnline = false
        var hasWaiting = false
        backStack.forEach { entry ->
            when (entry.destination.route) {
                Scene.Online.route                     -> hasOnline = true
                Scene.Waiting.route, Scene.GarreVo.route -> hasWaiting = true
            }
            if (hasOnline && hasWaiting) return true
        }
        return false
    }

    fun goBack() {
        if (scene.value == Scene.Home || scene.value == Scene.Splash) return
        // && binds tighter than ||, so this reads as (Game and online) or Waiting. Both cases pop
        // straight to Online, dropping any screens in between.
        if (scene.value == Scene.Game && Game.instance.state.isOnline() || scene.value == Scene.Waiting) {
            scene.value = Scene.Online
            navController.popBackStack(Scene.Online.route, false)
            updateBanner()
            return
        }

        // For scenes without a parent, such as Settings, [scene] keeps its value while the back
        // stack still pops one entry.
        val parent = parentOf(scene.value)
        if (parent != null) {
            scene.value = parent
            updateBanner()
        }
        navController.popBackStack()
    }
    /**
     * Returns null for GarreVoCreate, GarreVoPlayers and all scenes not listed.
     */
    private fun parentOf(scene: Scene): Scene? {
        return when (scene) {
            Scene.Online -> Scene.Home
            Scene.Local -> Scene.Home
            Scene.Waiting -> Scene.Online
            Scene.Tournament -> Scene.Online
            Scene.GarreVo -> Scene.Online
            Scene.GarreVoWaiting -> Scene.GarreVo
            Scene.Game -> if (Game.instance.state.isOnline()) Scene.Online else Scene.Local
            else -> null
        }
    }

    fun applyNoAdsEntitlements() {
        config.value?.items?.forEach { product ->
            if (product.startsWith("no_ads")) {
                // The suffix is read as seconds, possibly fractional, and scaled to milliseconds:
                // "no_ads_1000.5" gives 1000500.0. Only future times are kept, and each later
                // match overwrites, so the last qualifying item in list order wins.
                val remove = product.removePrefix("no_ads_").toDouble() * 1000
                if (remove > System.currentTimeMillis())
                    GameSettings.instance.noAdsTime = remove.toLong()
            }
        }
    }

    fun updateBanner() {
        // The banner runs only on Home, Local and Online; every other scene stops it.
        if (scene.value == Scene.Home || scene.value == Scene.Local || scene.value == Scene.Online) {
            RecommendationService.instance.startRecommendations()
        } else {
            RecommendationService.instance.stopRecommendations()
        }
    }

    suspend fun register() {
        // Uses the first configured locale's country, uppercased, or an empty string when there is
        // none.
        val country = ConfigurationCompat
            .getLocales(NetworkService.instance.context.resources.configuration)[0]
            ?.country?.uppercase().orEmpty()
        // The error half of the reply is discarded, so [config] becomes whatever data came back,
        // possibly null.
        val (data, _) = NetworkService.instance.register(RegisterRequest(username = getDeviceName(), countryCode = country))
        config.value = data
    }

    fun displaySnackMessage(message: String) {
        // showSnackbar suspends until the message is dismissed, so it runs in its own coroutine
        // and the caller does not wait.
        viewModelScope.launch {
            snackbar.value.showSnackbar(message)
        }
    }

    /** Pays the paywall's price in coins; once the server takes them, the Quick game starts. */
    suspend fun paywallBuy() {
        // The amount sent is the negated price, for example -50 for a price of 50.
        val item = BuyItemRequest(
                "paywall",
                -LocalSettings.getInstance().price
        )

        val (player, _) = NetworkService.instance.buyItem(item)

        // The paywall stays open whenever the purchase returns no player.
        // The game starts and the navigation runs on the main thread, wherever the reply resumed.
        if (player != null) withContext(Dispatchers.Main.immediate) {
            paywallOpen.value = false
            config.value = player
            Game.instance.state = GameState.Quick
            Game.instance.startGame()
            navigate(Scene.Game)
        }
    }

    fun clearOverlay() { overlay.value = null }

    fun setOverlay(scene: Scene) {
        overlay.value = scene
    }

    fun navigate(scene: Scene) {
        // Leaving Splash applies the theme colour once, because the background keeps its initial
        // grey until this point.
        if (this.scene.value == Scene.Splash) background.value = GameSettings.instance.themeColor.color
        this.scene.value = scene
        navController.navigate(scene.route) {
            // Avoids stacking a second copy when the target is already on top; reaching Home also
            // removes Splash, so back cannot return to it.
            launchSingleTop = true
            if (scene == Scene.Home)
                popUpTo(Scene.Splash.route) { inclusive = true }
        }

        updateBanner()
    }

    fun getDeviceName(): String {
        // Falls back to Build.MODEL both when reading the setting throws and when it returns null.
        var name = try {
            Settings.Global.getString(NetworkService.instance.contentResolver, "device_name")
        } catch (e: Exception) {
            Build.MODEL
        } ?: Build.MODEL

        // Keeps the last 15 characters; a 20-character name keeps its characters 5 through 19.
        if (name.length > 15) name = name.substring(name.length - 15)
        return name
    }

    /**
     * Returns -1 when no release notes are pending; V2 takes precedence over V2.1, as in
     * shouldShowReleaseNotes.
     */
    fun getMessageRes(): Int = when {
        LocalSettings.getInstance().didShowMessage == false       -> com.velteno.jallalor.R.string.V2_MESSAGE
        "JALLALOR".lowercase() == "president" &&
            LocalSettings.getInstance().getDidShowPresidentMessage() == false -> com.velteno.jallalor.R.string.V2_1_MESSAGE
        else                                   -> -1
    }
    /**
     * Uses the same conditions as getMessageRes, so title and message always come from the same
     * release.
     */
    fun getTitleRes(): Int = when {
        LocalSettings.getInstance().didShowMessage == false       -> com.velteno.jallalor.R.string.V2_TITLE
        "JALLALOR".lowercase() == "president" &&
            LocalSettings.getInstance().getDidShowPresidentMessage() == false -> com.velteno.jallalor.R.string.V2_1_TITLE
        else                                   -> -1
    }

}
