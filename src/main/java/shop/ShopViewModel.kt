/*
 * Holds the shop screen's Compose state. refresh builds coin-priced catalog lists from fixed ids,
 * marking each as purchased when its id is in the AppViewModel config's items. It then asks
 * StoreService for store SKU details, which ProductsLoadedHandler sorts into ad and coin lists
 * ordered by the id's month segment. The loading flag blocks selectItem and buy while a load or
 * purchase is in flight. buy spends coins through NetworkService and rebuilds the catalog when a
 * new config comes back.
 */
package shop

import android.app.Activity
import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velteno.common.network.model.BuyItemRequest
import app.nav.AppViewModel
import app.session.NetworkService
import store.StoreService
import com.android.billingclient.api.SkuDetails
import com.velteno.jallalor.R
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ShopViewModel : ViewModel() {
    /**
     * Starts true, so nothing can be selected or bought until the first store query has reported
     * back through ProductsLoadedHandler.
     */
    val loading = mutableStateOf(true)
    val promptState = mutableStateOf<PurchasePromptState?>(null)
    val selectedItem = mutableStateOf<ShopItem?>(null)

    val levelItems = mutableStateOf(listOf<ShopItem>())
    val featuredItems = mutableStateOf(listOf<ShopItem>())
    val rewardItems = mutableStateOf(listOf<ShopItem>())

    /**
     * ProductsLoadedHandler appends to and sorts these lists in place rather than assigning new
     * ones; only reset replaces them.
     */
    val coinItems = mutableStateOf(mutableListOf<ShopItem>())
    val adItems = mutableStateOf(mutableListOf<ShopItem>())

    val maxVisible = 5

    /**
     * Returns false when either the config or its item list is null.
     */
    private fun isPurchased(id: String): Boolean =
        AppViewModel.instance.config.value?.items?.contains(id) ?: false

    private fun loadProducts() {
        featuredItems.value = listOf(
            ShopItem("nc_blue", 1000, isPurchased("nc_blue")),
            ShopItem("nc_pink", 1000, isPurchased("nc_pink")),
            ShopItem("nc_green", 1000, isPurchased("nc_green")),
            ShopItem("nc_red", 5000, isPurchased("nc_red")),
            ShopItem("nc_gold", 10000, isPurchased("nc_gold"))
        )

        val levelList = mutableListOf<ShopItem>()
        val rewardList = mutableListOf<ShopItem>()

        // Price tiers by number, for example p30 costs 100, p36 costs 200 and p40 costs 500; the
        // else branch cannot be reached for 25..58.
        for (i in 25..58) {
            levelList.add(
                ShopItem(
                    "p$i", when {
                        (i in 25..35) -> 100
                        (i in 36..37) -> 200
                        (i in 38..58) -> 500
                        else -> 100
                    }, isPurchased("p$i")
                )
            )
        }

        // Builds seven reward items, r8 through r14, each priced 100.
        for (i in 8..14) {
            rewardList.add(ShopItem("r$i", 100, isPurchased("r$i")))
        }

        // toList hands each state a list separate from the builder used above.
        levelItems.value = levelList.toList()
        rewardItems.value = rewardList.toList()
    }

    /**
     * Orders by the numeric month segment, so "x.shop.coins.3" comes before "x.shop.coins.12".
     * toInt throws if a four-segment id has a non-numeric fourth part.
     */
    private class CoinsOrderComparator(private val viewModel: ShopViewModel) :
        Comparator<ShopItem> {
        override fun compare(o1: ShopItem, o2: ShopItem): Int {
            val c1 = viewModel.getMonthsPart(o1).toInt()
            val c2 = viewModel.getMonthsPart(o2).toInt()

            return c1.compareTo(c2)
        }
    }

    private class AdsOrderComparator(private val viewModel: ShopViewModel) :
        Comparator<ShopItem> {
        override fun compare(o1: ShopItem, o2: ShopItem): Int {
            val c1 = viewModel.getMonthsPart(o1).toInt()
            val c2 = viewModel.getMonthsPart(o2).toInt()

            return c1.compareTo(c2)
        }
    }

    private class ProductsLoadedHandler(private val viewModel: ShopViewModel) :
        (List<SkuDetails>) -> Unit {
        override fun invoke(result: List<SkuDetails>) {
            // Evaluates to "jallalor", the prefix of the extra coin item appended below.
            val packageName = "JALLALOR".lowercase(Locale.ROOT)

            for (item in result) {
                // The ads check runs first, so a sku containing both words goes to adItems, and
                // skus containing neither are dropped.
                if (item.sku.contains("ads")) {
                    viewModel.adItems.value.add(ShopItem(item.sku, -1, false, item))
                } else if (item.sku.contains("coins")) {
                    viewModel.coinItems.value.add(ShopItem(item.sku, -1, false, item))
                }
            }

            // Sort items for each category
            with(viewModel.adItems.value) {
                if (size > 1) {
                    sortWith(AdsOrderComparator(viewModel))
                }
            }
            with(viewModel.coinItems.value) {
                if (size > 1) {
                    sortWith(CoinsOrderComparator(viewModel))
                }
            }
            // Appended after sorting, so it always ends up last. Its price of 0 makes selectItem
            // show AskVideo, and getMonthsPart reads it as "5".
            viewModel.coinItems.value.add(ShopItem("$packageName.shop.coins.5", 0, false))
            viewModel.loading.value = false
        }
    }

    private suspend fun fetchProducts() {
        delay(250)

        // Loading stays true until the handler runs and clears it.
        StoreService.getInstance().querySkuDetails(ProductsLoadedHandler(this))
    }

    suspend fun refresh() {
        loading.value = true

        loadProducts()
        // The coin-priced lists are filled synchronously before the store query's 250 ms delay
        // starts.
        fetchProducts()
    }

    suspend fun purchase(item: SkuDetails, activity: Activity) {
        loading.value = true
        // The callback clears loading once the billing flow reports back.
        StoreService.getInstance().launchBillingFlow(item, activity) {
            loading.value = false
        }
    }

    fun reset() {
        levelItems.value = listOf()
        featuredItems.value = listOf()
        rewardItems.value = listOf()
        coinItems.value = mutableListOf()
        adItems.value = mutableListOf()
        loading.value = false
    }

    fun selectItem(item: ShopItem) {
        // Taps are ignored while loading or while a prompt is open, so clearSelection must run
        // before another item can be chosen.
        if (loading.value) return
        if (promptState.value != null) return

        selectedItem.value = item
        // Free items are offered for a video instead of for coins.
        if (item.price == 0) {
            promptState.value = PurchasePromptState.AskVideo
        } else {
            promptState.value = PurchasePromptState.AskBuy
        }
    }

    suspend fun buy(item: ShopItem) {
        if (loading.value) return
        val config = AppViewModel.instance.config.value ?: return

        // If user can not afford to buy
        if (config.coins < item.price) {
            AppViewModel.instance.displaySnackMessage(
                AppViewModel.instance.getApplication<Application>().getString(R.string.SHOP_NOT_ENOUGH_COIN)
            )
            return
        }

        loading.value = true
        // The price is negated so that the request carries a coin delta; when no config comes
        // back, the local state is left unchanged.
        val (newConfig, err) = BuyItemRequest(item.id, -item.price).let {
            NetworkService.instance.buyItem(it)
        }
        if (newConfig != null) {
            AppViewModel.instance.config.value = newConfig
            // Rebuilding the lists refreshes every isPurchased flag from the newly stored config.
            loadProducts()
        }
        loading.value = false
    }

    fun back() {
        AppViewModel.instance.clearOverlay()
    }

    /** Reloads the player from the server (coins and items bought meanwhile) and closes the shop. */
    fun reloadUser() {
        // back runs at once and does not wait for the launched fetch to finish.
        viewModelScope.launch { NetworkService.instance.getPlayer() }
        back()
    }

    fun clearSelection() {
        promptState.value = null
        selectedItem.value = null
    }

    /**
     * selectItem sets only AskBuy and AskVideo; nothing in this class sets VideoNotReady.
     */
    enum class PurchasePromptState {
        AskBuy, AskVideo, VideoNotReady
    }

    fun getDurationLabel(item: ShopItem): String {
        // For example, "jallalor.shop.coins.5" gives "5 " followed by SHOP_AD_MONTHS, and only a
        // value of exactly 1 uses the singular string.
        val months = getMonthsPart(item).toInt()
        return if (months == 1) {
            "$months ${
                AppViewModel.instance.getApplication<Application>().getString(R.string.SHOP_AD_MONTH)
            }"
        } else {
            "$months ${
                AppViewModel.instance.getApplication<Application>().getString(R.string.SHOP_AD_MONTHS)
            }"
        }
    }

    /**
     * Takes the fourth dot-separated segment of the id, so "jallalor.shop.coins.5" gives "5". Ids
     * with fewer than four segments count as "1".
     */
    fun getMonthsPart(item: ShopItem): String {
        val parts = item.id.split(".")
        return if (parts.size >= 4)
            parts[3]
        else
            "1"
    }
}
