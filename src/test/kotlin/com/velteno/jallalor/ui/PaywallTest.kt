package com.velteno.jallalor.ui

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.nav.AppViewModel
import app.nav.AppViewModel.Scene
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale

/** The paywall before a Quick game once the day's free games are used, its buttons, back, and paying it in coins. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
// The shadow resolves the recommendation banner's drawable by name, as on a device.
@Config(qualifiers = "w780dp-h360dp-land-xhdpi", shadows = [DeviceNameResources::class])
class PaywallTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val vm get() = AppViewModel.instance

    /** Runs the main looper's clock and the frame clock until done() holds. */
    private fun until(ms: Long, done: () -> Boolean) {
        var left = ms
        while (!done()) {
            check(left > 0) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            left -= 100
        }
    }

    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun quickGameAfterTheFreeGameMeetsThePaywallAndPayingStartsIt() {
        // Today's one free Quick game (the default) is already played.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("LOCAL_CACHE", Context.MODE_PRIVATE)
            .edit().putString("PAYWALL_DAY", today).putInt("PAYWALL_GAMES", 1).commit()
        FirebaseRemoteConfig.instance.setValue("paywallUseConsentTest", true) // the remote test flag
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(30_000) { vm.scene.value == Scene.Home && vm.config.value != null }
        val id = vm.config.value!!.id
        val coins = vm.config.value!!.coins
        fun back() = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        fun openPaywall() {
            compose.onNodeWithText("Local").performClick()
            until(10_000) { shown("Quick game") }
            compose.onNodeWithText("Quick game").performClick()
            until(10_000) { shown("Pay 10 coins") }
        }
        openPaywall()
        assertEquals(Scene.Local, vm.scene.value)
        // The consent row of the test flag: its button shows the loading text.
        compose.onNodeWithText("Watch a video").performClick()
        until(2_000) { shown("Loading video...") }
        // Remove ads opens the shop over the paywall; back closes the shop, the paywall, then Local.
        compose.onNodeWithText("Remove ads").performClick()
        until(2_000) { vm.overlay.value == Scene.Shop }
        back()
        until(2_000) { vm.overlay.value == null && vm.paywallOpen.value }
        back()
        until(2_000) { !vm.paywallOpen.value && vm.scene.value == Scene.Local }
        back()
        until(5_000) { vm.scene.value == Scene.Home && shown("Local") }
        openPaywall()

        compose.onNodeWithText("Pay 10 coins").performClick()
        until(20_000) { vm.scene.value == Scene.Game }
        assertTrue(!vm.paywallOpen.value)
        assertEquals(coins - 10, vm.config.value!!.coins)
        assertEquals(coins - 10, TestServer.server.players.single { it.id == id }.coins)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.server
        }
    }
}
