/*
 * The flag part of the edit-player popup: the flags there are drawables for (one per country code
 * with a drawable of that name), which the player owns (bought, or the country it has now), the
 * flag waiting for the "Save flag?" confirmation, and the save itself: a flag not owned is first
 * bought with coins, then the country code is sent to the server, whose answer the header shows.
 */
package app.editplayer

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.core.DrawableResolver
import app.nav.AppViewModel
import app.session.NetworkService
import com.velteno.common.network.model.BuyItemRequest
import com.velteno.common.network.model.UpdateCountryCodeRequest
import com.velteno.jallalor.R
import java.util.Locale

/** A flag of the list: [itemId] is the lowercased country code, [price] its cost in coins. */
data class FlagItem(val itemId: String, val price: Int, val isBought: Boolean)

open class FlagsViewModel : ViewModel() {
    val flags = mutableStateOf(listOf<FlagItem>())
    /** The flag the confirmation dialog asks about; null when no dialog is open. */
    val pendingFlag = mutableStateOf<FlagItem?>(null)

    fun columns(): Int = COLUMNS

    fun loadFlags() {
        val config = AppViewModel.instance.config.value
        val context = NetworkService.instance.context
        val owned = config?.items.orEmpty()
        flags.value = Locale.getISOCountries()
            .map { it.lowercase(Locale.ROOT) }
            .filter { DrawableResolver.getDrawableId(it, context) >= 0 }
            .map { FlagItem(it, FLAG_PRICE, it in owned || isSelected(it)) }
    }

    fun isSelected(itemId: String): Boolean =
        AppViewModel.instance.config.value?.countryCode.equals(itemId, ignoreCase = true)

    /** Asks to save [flag]; [buy] tells whether it must be paid for first. */
    fun updateBought(flag: FlagItem, buy: Boolean) {
        pendingFlag.value = flag.copy(isBought = !buy)
    }

    /** A flag not owned yet: asks to buy it and save it. */
    fun select(flag: FlagItem) = updateBought(flag, true)

    suspend fun saveFlag(flag: FlagItem) {
        val config = AppViewModel.instance.config.value ?: return
        if (!flag.isBought) {
            if (config.coins < flag.price) {
                AppViewModel.instance.displaySnackMessage(
                    NetworkService.instance.context.getString(R.string.SHOP_NOT_ENOUGH_COIN)
                )
                return
            }
            // The price is sent negated, as a coin change (as the shop does).
            val (bought, _) = NetworkService.instance.buyItem(BuyItemRequest(flag.itemId, -flag.price))
            if (bought == null) return
            AppViewModel.instance.config.value = bought
        }
        NetworkService.instance.updateCountryCode(UpdateCountryCodeRequest(flag.itemId.uppercase(Locale.ROOT)))
        loadFlags()
    }

    companion object {
        const val COLUMNS = 5
        /** The price of a flag not owned: the smallest price of the shop's items. */
        const val FLAG_PRICE = 100
    }
}
