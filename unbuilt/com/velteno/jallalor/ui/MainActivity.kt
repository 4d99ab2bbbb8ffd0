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
import app.ads.AnalyticsLogger
import ads.ConsentManager
import app.ads.LocalCache
import app.ads.RecommendationService
import app.ads.ReviewPrompt
import ai.AiEngine
import gameboard.AppContent
import app.multiplayer.Game
import app.nav.AppViewModel
import session.GameLobby
import app.session.NetworkService
import storage.PurchaseManager
import storage.SessionStorage
import com.google.android.gms.ads.internal.util.h_2
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {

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

    private fun leaveWaitingRoom() {
        if (GameLobby.getInstance().isConnected) {
            GameLobby.getInstance().setRoom(null)
            Game.getInstance().setLobbyId(Game.getInstance().currentRoom.id)
            GameLobby.getInstance().sendLeaveRequest()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the single AppViewModel instance
        AppViewModel.setInstance(AppViewModel(application))

        // Lock the device into sensor landscape mode
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        // Tell the Java runtime to use the legacy merge sort implementation.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true")
        super.onCreate(savedInstanceState)

        AnalyticsLogger.getInstance().logEvent("activity_on_create")
        AdService.getInstance().init(applicationContext, this@MainActivity)

        // Window attribute adjustment on API 28+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            h_2.a(window.attributes, 1)
        }

        ConsentManager.getInstance().init(applicationContext)
        RecommendationService.getLazyInstance().loadRecommendations(applicationContext)

        // Prevent screen from going dark or locking once this activity is entered
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Initialize NetworkService with context, content resolver and session storage
        NetworkService.getInstance().setContext(applicationContext)
        NetworkService.getInstance().setContentResolver(contentResolver)
        NetworkService.getInstance().setCache(SessionStorage(applicationContext))

        // Initialize AI Engine
        AiEngine.getInstance().initialize(applicationContext)

        // Initialize Purchase Manager
        PurchaseManager.getInstance().initialize(applicationContext)

        // Initialize Review Prompt Manager
        ReviewPrompt.getInstance().initialize(applicationContext, this@MainActivity)

        // Initialize LocalCache
        LocalCache.getInstance().init(applicationContext)

        setContent {
            AppContent(isExistingActivity = savedInstanceState != null)
        }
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

        if (AppViewModel.getInstance().scene.value != AppViewModel.Scene.Splash &&
            NetworkService.getInstance().isStale
        ) {
            AppViewModel.getInstance().viewModelScope.launch {
                NetworkService.getInstance().getPlayer()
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
        if (AppViewModel.getInstance().scene.value == AppViewModel.Scene.Waiting ||
            AppViewModel.getInstance().scene.value == AppViewModel.Scene.GarreVoWaiting ||
            AppViewModel.getInstance().hasOnlineAndWaitingScreens()
        ) {
            if (AppViewModel.getInstance().ready.value != true) {
                leaveWaitingRoom()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemBars()
        }
    }
}
