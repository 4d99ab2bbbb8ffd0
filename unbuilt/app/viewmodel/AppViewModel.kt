/*
 * Holds the app-wide Compose state and drives screen changes through a NavHostController. It also
 * runs the startup login or registration and decides when ad notices and recommendations appear.
 * navigateTo and goBack move the nav back stack and keep currentScene in step with it by hand,
 * then refresh the recommendation state for the new scene. navController and the companion
 * instance are late-initialised: both must be set before navigation, startup or purchase calls
 * run. Ad timing is read from and written to Preferences, which lets it persist across calls.
 */
package app.viewmodel

import android.app.Application
import android.os.Build
import android.provider.Settings

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.mutableStateOf
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavHostController

import app.ads.AdManager
import app.ads.LocalSettings
import app.ads.Recommendation
import app.ads.RecommendationService

import app.network.AccountRepository

import app.prefs.Preferences

import app.theme.CardColor

import jallalor.game.GameController

import com.velteno.jallalor.R
import com.velteno.common.broadcast.BroadcastListener
import com.velteno.common.network.model.APIError
import com.velteno.common.network.model.BuyItemRequest
import com.velteno.common.network.model.Player
import com.velteno.common.network.model.RegisterRequest

import g6.d_2

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AppViewModel(private val app: Application) : AndroidViewModel(app) {

    /**
     * Each scene's route is the string passed to NavHostController.navigate, so it has to match a
     * destination in the nav graph.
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
        Resume("resume");
    }

    /**
     * Reading this before it is assigned throws; only hasOnlineGameInBackStack checks
     * isInitialized first.
     */
    lateinit var navController: NavHostController

    lateinit var uiController: d_2

    /**
     * Tracked apart from the nav back stack; navigateTo, goBack and initialize each update it
     * alongside the stack change they make.
     */
    var currentScene = mutableStateOf(Scene.Splash)

    /**
     * Null means no overlay is shown; initialize can set ReleaseNotes on a registered login.
     */
    var overlayState = mutableStateOf<Scene?>(null)
    var statusBarColor = mutableStateOf(CardColor.Gray.color)
    var playerState = mutableStateOf<Player?>(null)
    val snackbarState = mutableStateOf(SnackbarHostState())
    val adsVisible = mutableStateOf(false)
    val bannerVisible = mutableStateOf(false)
    val toastState = mutableStateOf<Recommendation?>(null)
    /**
     * Written by updateAdMessage, which stores null when no notice is due and so clears any
     * earlier notice.
     */
    val snackMessage = mutableStateOf<String?>(null)
    val buyInProgress = mutableStateOf(false)
    val paywallOpen = mutableStateOf(false)
    var loginRequired = mutableStateOf(false)

    private var restoreInProgress = false

    companion object {
        /**
         * createAccount and paywallBuy reach the view model through this, so it must be set before
         * they run.
         */
        lateinit var instance: AppViewModel
    }

    /**
     * True when the general message has not been shown yet; otherwise true only if the variant is
     * "president" and its own message is still pending.
     */
    private fun isPresidentGame(): Boolean {
        var res = false

        if (!LocalSettings.getInstance().didShowMessage()) {
            res = true
        } else {
            val variant = "JALLALOR".lowercase()
            if (variant == "president") {
                if (!LocalSettings.getInstance().didShowPresidentMessage()) {
                    res = true
                }
            }
        }

        return res
    }

    /**
     * All times here are Unix seconds, and nothing runs unless a banner or interstitial is
     * enabled. If the entitlement has expired, it shows AD_FINISHED, clears it and schedules a
     * proposal fifteen days later. If it is within 48 hours of ending, the "soon" notice is shown
     * once; for example, endDate = now + 100000 passes the now + 172800 > endDate test. With no
     * entitlement, the first call only schedules a proposal for the next day, and a later call
     * past that time shows the proposal and reschedules it.
     */
    private fun updateAdMessage() {
        val prefs = Preferences
        var message: String? = null
        val endDate = prefs.getInstance().adFreeUntil

        if (AdManager.getInstance().isBannerEnabled() || AdManager.getInstance()
                .isInterstitialEnabled()
        ) {
            val nowTime = System.currentTimeMillis() / 1000
            if (endDate != 0L && nowTime > endDate) {
                message = getApplication<Application>().getString(R.string.AD_FINISHED)
                prefs.getInstance().adFreeUntil = 0L
                prefs.getInstance().nextAdProposal = nowTime + 1296000 // In fifteen days
            } else if (endDate != 0L && nowTime + 172800 > endDate && !prefs.getInstance().adEndingNoticeShown) {
                message = getApplication<Application>().getString(R.string.AD_FINISHED_SOON)
                prefs.getInstance().adEndingNoticeShown = true
            } else if (endDate == 0L || nowTime >= endDate) {
                if (prefs.getInstance().nextAdProposal != 0L) {
                    if (nowTime > prefs.getInstance().nextAdProposal) {
                        message = getApplication<Application>().getString(R.string.AD_PROPOSAL)
                        prefs.getInstance().nextAdProposal = nowTime + 1296000 // In fifteen days
                    }
                } else {
                    prefs.getInstance().nextAdProposal = nowTime + 86400 // Next day
                }
            }

            snackMessage.value = message
        }
    }

    /**
     * Gives the scene goBack should record after a single pop; null leaves currentScene unchanged.
     */
    private fun parentScene(scene: Scene): Scene? {
        return when (scene) {
            Scene.Online,
            Scene.Local -> Scene.Home

            Scene.Waiting,
            Scene.Tournament,
            Scene.GarreVo -> Scene.Online

            Scene.GarreVoWaiting -> Scene.GarreVo

            // A game's parent depends on whether the running game is online.
            Scene.Game -> {
                if (GameController.getInstance().getState().isOnline()) {
                    Scene.Online
                } else {
                    Scene.Local
                }
            }

            else -> null
        }
    }

    /**
     * Returns -1 when no message is pending, so callers must check it before using it as a
     * resource id.
     */
    fun getVariantTitleRes(): Int {
        val variant = "JALLALOR".lowercase()
        var res: Int = -1
        if (!LocalSettings.getInstance().didShowMessage()) {
            res = R.string.V2_TITLE
        } else if (variant == "president") {
            if (!LocalSettings.getInstance().didShowPresidentMessage()) {
                res = R.string.V2_1_TITLE
            }
        }

        return res
    }

    /**
     * Uses the same conditions as getVariantTitleRes, so title and message always come as a
     * matching pair.
     */
    fun getVariantMessageRes(): Int {
        val variant = "JALLALOR".lowercase()
        var res: Int = -1
        if (!LocalSettings.getInstance().didShowMessage()) {
            res = R.string.V2_MESSAGE
        } else if (variant == "president") {
            if (!LocalSettings.getInstance().didShowPresidentMessage()) {
                res = R.string.V2_1_MESSAGE
            }
        }

        return res
    }

    fun navigateTo(scene: Scene) {
        // Applies the saved card colour to the status bar when the app first leaves the splash
        // screen.
        if (currentScene.value == Scene.Splash) {
            val prefs = Preferences.getInstance()
            val color: CardColor = prefs.cardColor
            statusBarColor.value = color.color
        }

        currentScene.value = scene

        this.navController.navigate(scene.route) {
            // Avoids stacking a second copy of a destination that is already on top; going Home
            // also pops Splash so Back cannot return to it.
            launchSingleTop = true
            if (scene == Scene.Home) {
                popUpTo(Scene.Splash.route) {
                    inclusive = true
                }
            }
        }

        // Ad notices are only checked when entering these four scenes, not on every navigation.
        if (currentScene.value == Scene.Local ||
            currentScene.value == Scene.Online ||
            currentScene.value == Scene.Tournament ||
            currentScene.value == Scene.GarreVo
        ) {
            updateAdMessage()
        }

        updateAdBanner()
    }

    /**
     * Takes one of three paths: restoring straight to Home, waiting for an explicit login, or
     * logging in or registering automatically.
     */
    suspend fun initialize(shouldRestore: Boolean) {
        restoreInProgress = shouldRestore

        if (shouldRestore) {
            val prefs = Preferences.getInstance()
            val color: CardColor = prefs.cardColor

            statusBarColor.value = color.color
            currentScene.value = Scene.Home
            // Keeps Home and removes every entry above it.
            navController.popBackStack(Scene.Home.route, false)

            AccountRepository.getInstanceLazy().login()
            restoreInProgress = false

        } else if (Preferences.getInstance().loginRequired) {
            loginRequired.value = true

        } else {
            loginRequired.value = false

            val accountRepository = AccountRepository.getInstanceLazy()
            if (accountRepository.getCredentials().isRegistered()) {
                if (isPresidentGame()) {
                    overlayState.value = Scene.ReleaseNotes
                }
                // Player already registered, just log back
                val account = accountRepository.login()
                // login returns a pair of account and error. Only a 404, meaning the player no
                // longer exists on the server, triggers a fresh registration; other errors are
                // left as they are.
                if (account.second != null || account.first == null) {
                    val accountError: APIError? = account.second as APIError?
                    val playerDoesNotExist = accountError?.value?.httpCode == 404
                    if (playerDoesNotExist) {
                        register()
                    }
                }
            } else {
                // Check if player can be restored
                LocalSettings.getInstance().setMessageShown(true)
                LocalSettings.getInstance().setPresidentMessageShown(true)
                if (BroadcastListener.canRestorePlayer(getApplication<Application>())) {
                    // After a three-second wait, registers if credentials are still missing.
                    // Otherwise it reruns initialize, which then takes the registered login path.
                    delay(3 * 1000)
                    if (!accountRepository.getCredentials().isRegistered()) {
                        register()
                    } else {
                        initialize(shouldRestore)
                    }
                } else {
                    register()
                }
            }
        }
    }

    // True when the back stack holds the online screen together with a waiting or private game screen
    fun hasOnlineGameInBackStack(): Boolean {
        if (!this::navController.isInitialized) {
            return false
        }

        var hasOnline = false
        var hasWaiting = false
        // The flags can be set in any order, so Online and Waiting may appear anywhere in the
        // queue; entries without a route are skipped.
        for (entry in navController.backQueue) {
            val route = entry.destination.route ?: continue
            if (route == Scene.Online.route) {
                hasOnline = true
            } else if (route == Scene.Waiting.route || route == Scene.GarreVo.route) {
                hasWaiting = true
            }
            if (hasOnline && hasWaiting) {
                return true
            }
        }
        return false
    }

    suspend fun paywallBuy() {
        val accountRepository = AccountRepository.getInstanceLazy()
        val item = BuyItemRequest(
                "paywall",
                -LocalSettings.getInstance().getPrice()
        )

        // On failure, player is null and the paywall stays open with ads untouched.
        val (player, error) = accountRepository.buyItem(item)

        if (player != null) {
            paywallOpen.value = false
            AdManager.getInstance().removeAds()
            AppViewModel.instance.playerState.value = player
        }
    }

    fun goBack() {
        if (currentScene.value != Scene.Home && currentScene.value != Scene.Splash) {
            // && binds tighter than ||, so this matches an online game or the waiting screen.
            if (currentScene.value == Scene.Game && GameController.getInstance().getState().isOnline() ||
                currentScene.value == Scene.Waiting
            ) {
                // Handle current games
                currentScene.value = Scene.Online
                // Goes back to Online in one step, dropping the game or waiting entries above it.
                navController.popBackStack(Scene.Online.route, false)
                updateAdBanner()
                return
            }

            // currentScene is updated before the pop so the banner decision uses the destination
            // scene.
            parentScene(currentScene.value)?.let {
                currentScene.value = it
                updateAdBanner()
            }

            this.navController.popBackStack()
        }
    }

    fun applyAdFreeEntitlement() {
        // Returns at once when there is no player.
        for (item in playerState.value?.items ?: return) {
            if (item.contains("no_ads")) {
                val separator = "no_ads_"
                val millis =
                        item.removePrefix(separator).toDouble() * 1000
                if (millis > System.currentTimeMillis()) {
                    Preferences.getInstance()
                            .adFreeUntil = millis.toLong()
                }
            }
        }
    }

    /**
     * Recommendations run only on Home, Local and Online and are stopped on every other scene.
     */
    fun updateAdBanner() {
        if (currentScene.value == Scene.Home ||
            currentScene.value == Scene.Local ||
            currentScene.value == Scene.Online
        ) {
            RecommendationService.getInstanceLazy().startReco()
        } else {
            RecommendationService.getInstanceLazy().stopReco()
        }
    }

    suspend fun register() {
        val accountRepository = AccountRepository.getInstanceLazy()

        var country = ""
        // Uses the first configured locale; country stays empty when there is no locale or
        // country.
        val config = ConfigurationCompat.getLocales(accountRepository.getContext().resources.configuration).get(0)
        if (config != null) {
            country = config.country?.uppercase() ?: ""
        }

        val name = getDeviceName()

        val (player, error) = accountRepository.register(RegisterRequest(name, country))
        // Stored even when registration fails, which leaves playerState null.
        playerState.value = player
    }

    fun createAccount() {
        // Clears both the persisted flag and the observed state so the login prompt does not come
        // back on the next start.
        Preferences.getInstance().loginRequired = false
        loginRequired.value = false
        instance.viewModelScope.launch {
            register()
        }
    }

    fun showOverlay(overlay: Scene) {
        overlayState.value = overlay
    }

    fun clearOverlay() {
        overlayState.value = null
    }

    fun displaySnackMessage(message: String) {
        viewModelScope.launch {
            // showSnackbar suspends until the snackbar is dismissed, hence the coroutine.
            snackbarState.value.showSnackbar(message)
        }
    }

    fun getDeviceName(): String {
        // Falls back to Build.MODEL when the global device_name setting is missing or cannot be
        // read.
        var deviceName = try {
            Settings.Global.getString(AccountRepository.getInstanceLazy().getContentResolver(), "device_name")
                ?: Build.MODEL
        } catch (exception: Exception) {
            Build.MODEL
        }
        // More than 15 characters causes the socket connexion to fail
        if (deviceName.length > 15) {
            // A 17-character name such as ABCDEFGHIJKLMNOPQ is cut to ABCDEFGHIJKLMNO.
            deviceName = deviceName.take(15)
        }
        return deviceName
    }
}
