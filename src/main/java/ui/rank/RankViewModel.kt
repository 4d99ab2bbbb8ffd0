/*
 * The online ranking for rankView: pages of players from GET /player/ranking, the first page from
 * the top, each next one after the id of the last row loaded; the player's own rank comes with the
 * first page.
 */
package ui.rank

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.session.NetworkService
import com.velteno.common.network.model.Player
import kotlinx.coroutines.launch

class RankViewModel : ViewModel() {
    val isLoading: MutableState<Boolean> = mutableStateOf(true)
    val rank: MutableState<Int?> = mutableStateOf(null)
    val position: MutableState<Int?> = mutableStateOf(null)
    val items: MutableState<List<Player>> = mutableStateOf(emptyList())

    private var loadingMore = false
    private var more = true

    init {
        loadMore(null)
    }

    fun isLoadingMore(): Boolean = loadingMore

    fun hasMore(): Boolean = more

    /** Loads the page after the player [after] (the first page when null). */
    fun loadMore(after: String?) {
        loadingMore = true
        viewModelScope.launch {
            val (response, error) = NetworkService.instance.getRank(PAGE_SIZE, after)
            val players = response?.players
            if (response != null && error == null && !players.isNullOrEmpty()) {
                if (after == null) {
                    rank.value = response.rank
                    position.value = response.rank
                }
                items.value = items.value + players
            } else {
                more = false
            }
            loadingMore = false
            isLoading.value = false
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
