/*
 * Runs the shop end to end under Robolectric against the in-process game server. Each test
 * registers a player over HTTP and stores its tokens so that MainActivity starts signed in. It
 * then opens the shop by tapping the coin balance, buys through the Compose UI, and checks both
 * the server's player record and AppViewModel's config. Coins are added through the server's PUT
 * /player. Purchases are unpaid unless a test sets BillingClient.paidForTests, and the @After
 * method resets that flag.
 */
package com.velteno.jallalor.ui

import android.content.Context
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.ads.AdService
import app.nav.AppViewModel
import app.settings2.SessionStore
import com.android.billingclient.api.BillingClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode

/** The shop overlay, opened from the coin balance on Home: its purchases, the rewarded ad, no-ads. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = [DeviceNameResources::class])
class ShopTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val server get() = TestServer.server
    private val json = "application/json".toMediaType()

    @After
    fun unpaid() {
        // The flag lives in the stub's companion object and is shared by every test in the JVM, so
        // it is reset here after each test.
        BillingClient.paidForTests = false
    }

    /** Registers a player holding [coins] with the stand-in, stores its tokens, opens the shop. */
    private fun openShopWith(coins: Int): String {
        // TestServer sets this property when the server starts; the !! fails at once if the server
        // was never started.
        val base = System.getProperty("jallalor.server")!!
        val http = OkHttpClient()
        val register = Request.Builder().url(base + "auth/register")
            .post("""{"username":"Buyer","country_code":"FR"}""".toRequestBody(json)).build()
        val tokens = http.newCall(register).execute().use {
            com.google.gson.Gson().fromJson(it.body!!.string(), Map::class.java)
        }
        val access = tokens["access_token"] as String
        // The code expects a new player to hold 100 coins, so only the difference is granted:
        // openShopWith(1100) grants 1000 and then waits for "1100".
        grant(access, coins - 100)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The tokens must be stored before the launch so that the app starts signed in, not on a
        // login screen.
        SessionStore(context).apply {
            setAccessToken(access)
            setRefreshToken(tokens["refresh_token"] as String)
        }
        // The release notes were seen before: no overlay over Home.
        context.getSharedPreferences("LOCAL_CACHE", Context.MODE_PRIVATE).edit()
            .putBoolean("DID_SHOW_V2_MESSAGE", true).commit()
        ActivityScenario.launch(MainActivity::class.java)
        // The balance text shows the account has loaded; tapping that text opens the shop, whose
        // "Name colours" heading confirms it is open.
        waitFor("$coins")
        compose.onNode(hasText("$coins")).performClick()
        waitFor("Name colours")
        // Returns the server's id so that tests can reread coins and items from the server
        // afterwards.
        return server.players.single { it.accessToken == access }.id
    }

    /** Gives [coins] to the player of [access] on the server, as another device would. */
    private fun grant(access: String, coins: Int) = OkHttpClient().newCall(
        Request.Builder().url(System.getProperty("jallalor.server")!! + "player").header("Authorization", access)
            .put("""{"item":"","coins":$coins}""".toRequestBody(json)).build()
    ).execute().close()

    private fun waitFor(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /** Taps the first item showing [label], then Yes in its dialog. */
    private fun buy(label: String) {
        // A label can appear more than once, so the first match is taken; it is scrolled into view
        // so the click reaches it.
        compose.onAllNodes(hasText(label)).onFirst().performScrollTo().performClick()
        // Waits for idle so the confirm dialog is composed before "Yes" is looked up.
        compose.waitForIdle()
        compose.onNode(hasText("Yes")).performClick()
        compose.waitForIdle()
    }

    private fun player(id: String) = server.players.single { it.id == id }

    @Test
    fun aNameColourBoughtWithEnoughCoinsIsAddedAndPaid() {
        val id = openShopWith(1100)
        buy("Player")
        // 1100 coins minus the colour's price leaves 100, so the colour costs 1000, and the item
        // id is nc_blue.
        compose.waitUntil(20_000) { player(id).items.orEmpty().contains("nc_blue") }
        assertEquals(100, player(id).coins)
        // The server is updated before the app's view model, so the test waits until the config
        // shows the new balance too.
        compose.waitUntil(20_000) { AppViewModel.instance.config.value!!.coins == 100 }
    }

    @Test
    fun aNameColourWithTooFewCoinsIsRefused() {
        val id = openShopWith(100)
        buy("Player")
        // 100 coins is below the 1000 price, so the purchase is refused and neither coins nor
        // items change.
        waitFor("Not enough coins.")
        assertEquals(100, player(id).coins)
        assertTrue(player(id).items.orEmpty().isEmpty())
    }

    @Test
    fun anUnpaidCoinPackLeavesTheCoinsUnchanged() {
        val id = openShopWith(100)
        // Unpaid, the billing stub ends the flow with USER_CANCELED and makes no purchase.
        buy("100 coins")
        waitFor("Name colours")
        assertEquals(100, player(id).coins)
        assertEquals(100, AppViewModel.instance.config.value!!.coins)
        // The close icon (the shop's last control) reloads the player, with coins given meanwhile, and closes the shop.
        grant(player(id).accessToken, 50)
        // This relies on the close icon being the last clickable node.
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        compose.waitForIdle()
        compose.waitUntil(20_000) { AppViewModel.instance.config.value!!.coins == 150 && AppViewModel.instance.overlay.value == null }
    }

    @Test
    fun theRewardedAdGrantsFiveCoins() {
        val id = openShopWith(100)
        // The rewarded-ad stub rewards within showAd, so the balance goes from 100 to 105.
        buy("Free")
        compose.waitUntil(20_000) { AppViewModel.instance.config.value!!.coins == 105 }
        assertEquals(105, player(id).coins)
    }

    @Test
    fun aPaidRemoveAdsPackSuppressesTheInterstitialAndClosesThePaywall() {
        val id = openShopWith(100)
        AppViewModel.instance.paywallOpen.value = true // the paywall's Remove ads opens the shop over it
        // Set after the shop opens; the flow for the "1 month" pack then ends with a purchase.
        BillingClient.paidForTests = true
        buy("1 month")
        compose.waitUntil(20_000) { player(id).items.orEmpty().any { it.startsWith("no_ads_") } }
        compose.waitForIdle()
        assertTrue(AdService.instance.hasInterstitial)
        AdService.instance.showInterstitial()
        // With no-ads owned, showing the interstitial must raise no prompt, and the purchase must
        // have closed the paywall.
        assertFalse(AppViewModel.instance.promptVisible.value)
        assertFalse(AppViewModel.instance.paywallOpen.value)
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Reading the lazy property starts the server and sets jallalor.server before any test
            // launches the app.
            TestServer.server
        }
    }
}
