package app.online.tournament

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.model.Tournament
import app.model.TournamentPlayer
import app.nav.AppViewModel
import app.session.NetworkService
import com.velteno.jallalor.R
import kotlinx.coroutines.launch

class TournamentViewModel : ViewModel() {

    /**
     * Plain fields, not Compose state, so changing them never triggers recomposition.
     */
    var loading: Boolean = false
    var hasMore: Boolean = true

    val rank: MutableState<Int?> = mutableStateOf(null)
    val score: MutableState<Int?> = mutableStateOf(null)
    val tournament: MutableState<Tournament?> = mutableStateOf(null)
    val players: MutableState<MutableList<TournamentPlayer>> = mutableStateOf(mutableListOf())
    val registering: MutableState<Boolean> = mutableStateOf(true)

    fun loadTournament() {
        viewModelScope.launch {
            val pair = NetworkService.getInstance().getTournament()
            val event = pair.first
            val ads = pair.second

            event?.let {
                if (it.isNotEmpty()) {
                    tournament.value = it.first()
                }
            }

            registering.value = false
        }
    }

    fun loadTournamentRank(offset: String?) {
        loading = true
        viewModelScope.launch {
            val t = tournament.value ?: return@launch

            val pair = NetworkService.getInstance().getTournamentRank(offset = offset, tournamentId = t.tournamentId)
            val event = pair.first
            val ads = pair.second
            // Success needs a non-null event and a null second value; anything else, like an empty
            // page, ends paging.
            if (event != null && ads == null) {
                val p = event.players
                if (p != null && p.isNotEmpty()) {
                    // Rank and score come only from the first page, requested with a null offset.
                    if (offset == null) {
                        rank.value = event.rank
                        score.value = event.score
                    }
                    // Appends in place without assigning a new list, so this state object records
                    // no change.
                    players.value.addAll(p)
                } else {
                    hasMore = false
                }
            } else {
                hasMore = false
            }

            loading = false
        }
    }

    fun register() {
        val config = AppViewModel.getInstance().config.value ?: return
        val tournamentConfig = tournament.value ?: return

        // With too few coins no request is made and registering stays false.
        if (config.coins < tournamentConfig.entryFee)
            return

        registering.value = true
        viewModelScope.launch {
            val pair = NetworkService.getInstance().registerTournament(tournamentConfig.tournamentId)
            val event = pair.first
            val ads = pair.second

            if (event != null && ads == null) {
                // A copy is assigned so the state receives a new instance instead of a mutated
                // one.
                val t = tournamentConfig.copy()
                t.registered = true

                tournament.value = t

                val cfg = config.copy()
                // Coins are deducted locally only after the server accepted the registration.
                cfg.coins -= tournamentConfig.entryFee

                AppViewModel.getInstance().config.value = cfg
            }

            registering.value = false
        }
    }

    fun getRemainingTime(): String {
        tournament.value?.let {
            val now = System.currentTimeMillis() / 1000
            // endTime is compared in Unix seconds. Example: 90061 s left gives "1 day 1 hour 1
            // minute"; leftover seconds are dropped.
            var remaining = it.endTime - now
            if (remaining < 0)
                return "0"

            var days = 0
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

            var time = ""
            // Under one minute left, every unit is zero and the result is an empty string, unlike
            // the "0" returned after the end.
            if (days > 0)
                time += "$days ${AppViewModel.getInstance().context.getString(R.string.DAYS)} "
            if (hours > 0)
                time += "$hours ${AppViewModel.getInstance().context.getString(R.string.HOURS)} "
            if (minutes > 0)
                time += "$minutes ${AppViewModel.getInstance().context.getString(R.string.MINUTES)}"
            return time
        }

        return ""
    }
}
