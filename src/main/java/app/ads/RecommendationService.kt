/*
 * Rotates through a fixed list of cross-promotion entries, publishing one at a time to
 * AppViewModel.instance.sceneData and clearing it between showings. loadRecommendations fills the
 * list and must run first, since it also sets the context that the eligibility check reads.
 * startRecommendations begins a timed cycle on the view model's coroutine scope: show an entry,
 * wait RECO_INTERVAL_MS, clear it, wait SHOW_DELAY_MS, show the next. Every delayed step compares
 * skipCount with the value it captured and checks running, so stopRecommendations, which bumps
 * skipCount, turns all pending steps into no-ops.
 */
package app.ads

import android.content.Context
import androidx.lifecycle.viewModelScope
import app.nav.AppViewModel
import com.velteno.jallalor.R
import java.lang.ref.WeakReference
import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecommendationService {
    /**
     * Holder object gives one shared instance, created on first access of the companion's lazy
     * property.
     */
    private object InstanceHolder {
        val instance = RecommendationService()
    }

    private val recos = ArrayList<Recommendation>()
    /**
     * Position of the entry last tried; -1 until loadRecommendations picks a random start.
     */
    private var recoIndex = -1
    /**
     * Generation counter: a scheduled step runs only if this still equals the value captured when
     * it was scheduled.
     */
    var skipCount = 0
    /**
     * True between startRecommendations and stopRecommendations; guards against starting a second
     * cycle.
     */
    var running = false

    companion object {
        val instance: RecommendationService by lazy { InstanceHolder.instance }
    }

    fun showRecommendation(reco: Recommendation) {
        // Stamping the time starts this entry's cooldown, so the eligibility check rejects it
        // until the cooldown passes.
        reco.lastShown = System.currentTimeMillis()
        AppViewModel.instance.sceneData.value = reco
    }

    fun clearRecommendation() {
        AppViewModel.instance.sceneData.value = null
    }

    /**
     * Set only by loadRecommendations; showNextRecommendation reads it when checking eligibility.
     */
    lateinit var context: Context

    fun loadRecommendations(context: Context) {
        this.context = context

        val desc = context.getString(R.string.RECO_DESC)
        val heartsName = context.getString(R.string.RECO_HEARTS_NAME)
        val presidentName = context.getString(R.string.RECO_PRESIDENT_NAME)
        val spadesName = context.getString(R.string.RECO_SPADES_NAME)
        val jallalorName = context.getString(R.string.RECO_JALLALOR_NAME)
        val coincheName = context.getString(R.string.RECO_COINCHE_NAME)
        val rummyName = context.getString(R.string.RECO_RUMMY_NAME)
        val ginName = context.getString(R.string.RECO_GIN_NAME)

        // The selector is a constant that lowercases to "jallalor", so only that branch runs; each
        // branch lists six packages and leaves out the one matching its own key. Entries are
        // appended, so a second call adds another six.
        when ("JALLALOR".lowercase()) {
            "hearts" -> {
                recos.add(Recommendation("gin_reco", ginName, desc, "com.velteno.gin"))
                recos.add(Recommendation("rummy_reco", rummyName, desc, "com.velteno.rummy"))
                recos.add(Recommendation("jallalor_reco", jallalorName, desc, "com.velteno.jallalor"))
                recos.add(Recommendation("president_reco", presidentName, desc, "com.velteno.president"))
                recos.add(Recommendation("coinche_reco", coincheName, desc, "com.velteno.coinche"))
                recos.add(Recommendation("spades_reco", spadesName, desc, "com.velteno.spades"))
            }

            "president" -> {
                recos.add(Recommendation("gin_reco", ginName, desc, "com.velteno.gin"))
                recos.add(Recommendation("rummy_reco", rummyName, desc, "com.velteno.rummy"))
                recos.add(Recommendation("jallalor_reco", jallalorName, desc, "com.velteno.jallalor"))
                recos.add(Recommendation("hearts_reco", heartsName, desc, "com.velteno.hearts"))
                recos.add(Recommendation("coinche_reco", coincheName, desc, "com.velteno.coinche"))
                recos.add(Recommendation("spades_reco", spadesName, desc, "com.velteno.spades"))
            }

            "jallalor" -> {
                recos.add(Recommendation("gin_reco", ginName, desc, "com.velteno.gin"))
                recos.add(Recommendation("rummy_reco", rummyName, desc, "com.velteno.rummy"))
                recos.add(Recommendation("president_reco", presidentName, desc, "com.velteno.president"))
                recos.add(Recommendation("hearts_reco", heartsName, desc, "com.velteno.hearts"))
                recos.add(Recommendation("coinche_reco", coincheName, desc, "com.velteno.coinche"))
                recos.add(Recommendation("spades_reco", spadesName, desc, "com.velteno.spades"))
            }

            "coinche" -> {
                recos.add(Recommendation("gin_reco", ginName, desc, "com.velteno.gin"))
                recos.add(Recommendation("rummy_reco", rummyName, desc, "com.velteno.rummy"))
                recos.add(Recommendation("president_reco", presidentName, desc, "com.velteno.president"))
                recos.add(Recommendation("hearts_reco", heartsName, desc, "com.velteno.hearts"))
                recos.add(Recommendation("jallalor_reco", jallalorName, desc, "com.velteno.jallalor"))
                recos.add(Recommendation("spades_reco", spadesName, desc, "com.velteno.spades"))
            }

            "spades" -> {
                recos.add(Recommendation("gin_reco", ginName, desc, "com.velteno.gin"))
                recos.add(Recommendation("rummy_reco", rummyName, desc, "com.velteno.rummy"))
                recos.add(Recommendation("president_reco", presidentName, desc, "com.velteno.president"))
                recos.add(Recommendation("hearts_reco", heartsName, desc, "com.velteno.hearts"))
                recos.add(Recommendation("jallalor_reco", jallalorName, desc, "com.velteno.jallalor"))
                recos.add(Recommendation("coinche_reco", coincheName, desc, "com.velteno.coinche"))
            }

            "rummy" -> {
                recos.add(Recommendation("gin_reco", ginName, desc, "com.velteno.gin"))
                recos.add(Recommendation("president_reco", presidentName, desc, "com.velteno.president"))
                recos.add(Recommendation("hearts_reco", heartsName, desc, "com.velteno.hearts"))
                recos.add(Recommendation("jallalor_reco", jallalorName, desc, "com.velteno.jallalor"))
                recos.add(Recommendation("coinche_reco", coincheName, desc, "com.velteno.coinche"))
                recos.add(Recommendation("spades_reco", spadesName, desc, "com.velteno.spades"))
            }

            "gin" -> {
                recos.add(Recommendation("rummy_reco", rummyName, desc, "com.velteno.rummy"))
                recos.add(Recommendation("president_reco", presidentName, desc, "com.velteno.president"))
                recos.add(Recommendation("hearts_reco", heartsName, desc, "com.velteno.hearts"))
                recos.add(Recommendation("jallalor_reco", jallalorName, desc, "com.velteno.jallalor"))
                recos.add(Recommendation("coinche_reco", coincheName, desc, "com.velteno.coinche"))
                recos.add(Recommendation("spades_reco", spadesName, desc, "com.velteno.spades"))
            }
        }

        // Random start; showNextRecommendation advances before checking, so a start of 5 in a list
        // of six makes index 0 the first entry tried. nextInt throws on an empty list, which the
        // constant selector above never produces.
        recoIndex = Random.nextInt(recos.size)
    }

    fun showNextRecommendation() {
        // Returns before the lateinit context is read, so calling this before loadRecommendations
        // does nothing.
        if (recos.size == 0)
            return

        var found = false

        // Tries each entry at most once, starting after the current index and wrapping; found
        // becomes true at the first entry that is not installed and is off cooldown.
        for (i in recos.indices) {
            recoIndex = (recoIndex + 1) % recos.size
            found = recos[recoIndex].isInstalled(context)

            if (found)
                break
        }

        // When nothing is eligible no next step is scheduled, so the cycle ends here with running
        // still true.
        if (!found)
            return

        showRecommendation(recos[recoIndex])

        val scopeSkipCount = skipCount
        val reference = WeakReference(this)

        // After the display interval, clears this entry via updateRecommendation, which then
        // schedules the next showing.
        AppViewModel.instance.viewModelScope.launch {
            delay(RECO_INTERVAL_MS)

            reference.get()?.let {
                if (it.skipCount == scopeSkipCount && it.running) {
                    it.updateRecommendation()
                }
            }
        }
    }

    fun startRecommendations() {
        if (running)
            return

        // Example: skipCount 3 is captured; if stopRecommendations runs during SHORT_DELAY_MS,
        // skipCount becomes 4 and the first showing is skipped.
        running = true
        val initialSkipCount = skipCount

        val reference = WeakReference(this)

        AppViewModel.instance.viewModelScope.launch {
            delay(SHORT_DELAY_MS)
            reference.get()?.let {
                if (it.skipCount == initialSkipCount && it.running) {
                    it.showNextRecommendation()
                }
            }
        }
    }

    fun stopRecommendations() {
        if (running) {
            running = false
            // Invalidates every pending delayed step, since each compares against the skipCount it
            // captured; a later start captures the new value.
            skipCount ++
            clearRecommendation()
        }
    }

    fun updateRecommendation() {
        if (!running)
            return

        // Clears the current entry first, leaving a SHOW_DELAY_MS gap with nothing shown before
        // the next one.
        clearRecommendation()

        val scopeSkipCount = skipCount
        val reference = WeakReference(this)

        AppViewModel.instance.viewModelScope.launch {
            delay(SHOW_DELAY_MS)

            reference.get()?.let {
                if (it.skipCount == scopeSkipCount && it.running) {
                    it.showNextRecommendation()
                }
            }
        }
    }
}
