/*
 * Holds the tournament screen's state in Compose MutableState fields, so composables redraw when
 * coroutines on viewModelScope update them. loadTournament fetches the tournaments and keeps the
 * first one, and loadTournamentRank and register need that tournament to be set first. Rank pages
 * are appended to players, with loading and hasMore kept as plain flags for paging. After the
 * server accepts a registration, register marks the tournament as registered and subtracts its
 * price from the shared app config.
 */
package app.online.tournament

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velteno.common.network.model.PlayerTournamentScore
import com.velteno.common.network.model.Tournament
import app.nav.AppViewModel
import app.session.NetworkService
import com.velteno.jallalor.R
import kotlinx.coroutines.launch

class TournamentViewModel : ViewModel() {

    /**
     * A plain Boolean, not state: it is set true when a rank request starts and false when that
     * request ends, and changing it does not trigger recomposition.
     */
    var loading: Boolean = false
    /**
     * Turns false after an empty page or a failed request, and nothing here sets it back to true.
     */
    var hasMore: Boolean = true

    val rank: MutableState<Int?> = mutableStateOf(null)
    val score: MutableState<Int?> = mutableStateOf(null)
    val tournament: MutableState<Tournament?> = mutableStateOf(null)
    val players: MutableState<MutableList<PlayerTournamentScore>> = mutableStateOf(mutableListOf())
    /**
     * Starts true, so the screen shows a spinner before the first load completes.
     */
    val registering: MutableState<Boolean> = mutableStateOf(true)

    fun loadTournament() {
        viewModelScope.launch {
            val pair = NetworkService.instance.getTournament()
            val event = pair.first
            val error = pair.second

            // Only the first tournament in the returned list is used; a null or empty list leaves
            // `tournament` null.
            event?.let {
                if (it.isNotEmpty()) {
                    tournament.value = it.first()
                }
            }

            // Cleared whether or not a tournament came back, so the screen leaves the spinner even
            // when the request fails.
            registering.value = false
        }
    }

    /**
     * `offset` is a player ID used as the paging cursor, and null requests the first page.
     */
    fun loadTournamentRank(offset: String?) {
        loading = true
        viewModelScope.launch {
            val t = tournament.value ?: return@launch

            val pair = NetworkService.instance.getTournamentRank(playerID = offset, tournamentID = t.id)
            val event = pair.first
            val error = pair.second
            if (event != null && error == null) {
                val p = event.players
                if (p != null && p.isNotEmpty()) {
                    // Rank and score are taken only from the first page, so later pages cannot
                    // overwrite them.
                    if (offset == null) {
                        rank.value = event.rank
                        score.value = event.score
                    }
                    // A new list is assigned, so the leaderboard recomposes with the page.
                    players.value = (players.value + p).toMutableList()
                } else {
                    // An empty page marks the end of the leaderboard.
                    hasMore = false
                }
            } else {
                hasMore = false
            }

            loading = false
        }
    }

    /**
     * Returns without a request if the config or tournament is not loaded, or if coins are below
     * the price, e.g. 40 coins against a price of 50.
     */
    fun register() {
        val config = AppViewModel.instance.config.value ?: return
        val tournamentConfig = tournament.value ?: return

        if (config.coins < tournamentConfig.price)
            return

        registering.value = true
        viewModelScope.launch {
            val pair = NetworkService.instance.registerTournament(tournamentConfig.id)
            val event = pair.first
            val error = pair.second

            if (event != null && error == null) {
                // The code modifies a copy and assigns it, rather than mutating the held object,
                // so the state gets a new value to report.
                val t = tournamentConfig.copy()
                t.isRegistered = true

                tournament.value = t

                val cfg = config.copy()
                // For example, 120 coins and a price of 50 leave 70 in the local config.
                cfg.coins -= tournamentConfig.price

                AppViewModel.instance.config.value = cfg
            }

            // Reset on failure too, so the screen returns from the spinner to the body.
            registering.value = false
        }
    }

    /**
     * Formats the time until endAt, compared against the current Unix time in seconds. It returns
     * "0" once that time has passed and "" when no tournament is loaded.
     */
    fun getRemainingTime(): String {
        tournament.value?.let {
            val now = System.currentTimeMillis() / 1000
            var remaining = it.endAt - now
            if (remaining < 0)
                return "0"

            var days = 0
            // Repeated subtraction splits the remaining seconds into units. For example, 93,784 s
            // gives 1 day (86,400 s), leaving 7,384 s; that gives 2 hours (7,200 s), leaving 184
            // s, which gives 3 minutes, and the last 4 seconds are dropped.
            while (remaining >= 24 * 60 * 60) {
                days++
                remaining -= 24 * 60 * 60
            }

            var hours = 0
            while (remaining >= 60 * 60) {
                hours++
                remaining -= 60 * 60
            }

            var minutes = 0
            while (remaining >= 60) {
                minutes++
                remaining -= 60
            }

            // Units with a count of zero are skipped, so under a minute remaining yields an empty
            // string rather than "0".
            var time = ""
            if (days > 0)
                time += "$days ${AppViewModel.instance.getApplication<android.app.Application>().getString(R.string.DAYS)} "
            if (hours > 0)
                time += "$hours ${AppViewModel.instance.getApplication<android.app.Application>().getString(R.string.HOURS)} "
            if (minutes > 0)
                time += "$minutes ${AppViewModel.instance.getApplication<android.app.Application>().getString(R.string.MINUTES)}"
            return time
        }

        return ""
    }
}
