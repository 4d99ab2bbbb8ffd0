/*
 * The app's single activity: onCreate wires up the app-wide singletons and then hands the screen
 * to the Compose AppView. It keeps the window full-screen and the screen awake, and logs each
 * lifecycle callback to analytics. When the activity resumes, it refreshes the player if the
 * network data is stale. When it stops, it leaves the online waiting room unless the player is
 * marked ready. Every callback reads AppViewModel.instance, so onCreate sets that first.
 */
package com.velteno.jallalor.ui

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.lifecycle.viewModelScope
import app.ads.AdService
import app.ads.SoundManager
import app.ads.AnalyticsLogger
import ads.ConsentManager
import app.ads.LocalSettings
import app.ads.RecommendationService
import app.ads.ReviewPrompt
import app.gameboard.coroutines.AppView
import app.jallalor.ai.GameStats
import app.multiplayer.Game
import app.nav.AppViewModel
import app.session.SocketService
import app.session.NetworkService
import app.settings.GameSettings
import app.settings2.SessionStore
import services.Vibration
import store.StoreService
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

    /**
     * From API 30 on, this uses WindowInsetsController, and a swipe shows the bars only for a
     * while. Older versions use the deprecated immersive-sticky flags to get the same effect.
     */
    private fun hideSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.insetsController?.let { insetsController ->
                insetsController.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                insetsController.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }
    }

    /**
     * When no listener is attached, this does nothing. Otherwise it clears the listener and then
     * drops the socket connection.
     */
    private fun leaveWaitingRoom() {
        if (SocketService.instance.hasListener()) {
            SocketService.instance.listener = null
            SocketService.instance.disconnect()
        }
    }

    /**
     * AppViewModel.instance is replaced on every onCreate, including after a recreate. Everything
     * that reads it afterwards sees the new instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the single AppViewModel instance
        AppViewModel.instance = AppViewModel(application)

        // Lock the device into sensor landscape mode
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        // Tell the Java runtime to use the legacy merge sort implementation.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true")
        // The orientation and the legacy sort property are both set before super.onCreate. All the
        // singleton setup below runs after it.
        super.onCreate(savedInstanceState)

        AnalyticsLogger.getInstance().logEvent("activity_on_create")
        // AdService gets the application context and also this activity, so it holds a reference
        // to the activity.
        AdService.instance.init(applicationContext, this@MainActivity)

        // Window attribute adjustment on API 28+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // SHORT_EDGES lets the layout extend into a display cutout on the screen's short
            // edges, which fits the full-screen landscape mode.
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        ConsentManager.instance.init(applicationContext)
        RecommendationService.instance.loadRecommendations(applicationContext)

        // Prevent screen from going dark or locking once this activity is entered
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Initialize NetworkService with context, content resolver and session storage
        NetworkService.instance.context = applicationContext
        // The cache is a SessionStore, the same store BroadcastListener reads and fills with
        // tokens shared by sibling apps.
        NetworkService.instance.contentResolver = contentResolver
        NetworkService.instance.cache = SessionStore(applicationContext)

        // Initialize the settings (AI names and level), the statistics and the sounds
        GameSettings.instance.load(applicationContext)
        GameStats.instance.initPreferences(applicationContext)
        // The sound and vibration helpers are given the application context, not the activity.
        SoundManager.instance.initialize(applicationContext)
        Vibration.instance.init(applicationContext)

        // Initialize the store (billing)
        StoreService.getInstance().initBillingClient()

        // Initialize Review Prompt Manager
        ReviewPrompt.instance.initialize(applicationContext, this@MainActivity)

        // Initialize LocalCache
        LocalSettings.getInstance().init(applicationContext, this@MainActivity)

        // restore is true only when the activity is being recreated from saved state. On a fresh
        // launch it is false.
        setContent {
            AppView(restore = savedInstanceState != null)
        }
        // The bars are hidden once here and again in onWindowFocusChanged, because they can come
        // back after a swipe or a dialog.
        hideSystemBars()
    }

    override fun onDestroy() {
        super.onDestroy()
        AnalyticsLogger.getInstance().logEvent("activity_on_destroy")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AnalyticsLogger.getInstance().logEvent("activity_on_low_memory")
    }

    override fun onPause() {
        super.onPause()
        AnalyticsLogger.getInstance().logEvent("activity_on_pause")
    }

    override fun onRestart() {
        super.onRestart()
        AnalyticsLogger.getInstance().logEvent("activity_on_restart")
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.getInstance().logEvent("activity_on_resume")

        // This refresh is skipped while the Splash scene is showing. It runs in the view model's
        // coroutine scope, so it is not cancelled when this activity is destroyed.
        if (AppViewModel.instance.scene.value != AppViewModel.Scene.Splash &&
            NetworkService.instance.isStale()
        ) {
            AppViewModel.instance.viewModelScope.launch {
                NetworkService.instance.getPlayer()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        AnalyticsLogger.getInstance().logEvent("activity_on_start")
    }

    override fun onStop() {
        super.onStop()
        AnalyticsLogger.getInstance().logEvent("activity_on_stop")
        // The player leaves the room on either waiting scene, or when hasOnlineAndWaitingScreens
        // is true. Even then, it happens only if ready is not true, and a null value also counts
        // as not ready.
        if (AppViewModel.instance.scene.value == AppViewModel.Scene.Waiting ||
            AppViewModel.instance.scene.value == AppViewModel.Scene.GarreVoWaiting ||
            AppViewModel.instance.hasOnlineAndWaitingScreens()
        ) {
            if (AppViewModel.instance.ready.value != true) {
                leaveWaitingRoom()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Bars hidden at onCreate can reappear, for example after a swipe or a dialog, so the
        // immersive mode is applied again each time the window regains focus.
        if (hasFocus) {
            hideSystemBars()
        }
    }
}
