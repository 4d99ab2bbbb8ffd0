/*
 * Handles the end of a multiplayer jallalor deal. It saves both teams' round scores, clears the
 * table, and then waits until every listed player has sent a Ready action; the last one triggers
 * abortDeal, which starts the next deal. pendingPlayers is the state everything shares: init fills
 * it, onPlayerReady removes entries, acceptsEvent admits only Ready actions from listed players,
 * and readyAiPlayers and autoReady send Ready for seats on their behalf. When finishRound returns
 * true, a delayed coroutine shows an ad, sets the game-over or round-over flag and advances.
 */
package app.jallalor.stateMachine

import androidx.lifecycle.viewModelScope
import app.ads.AdService
import app.ads.AnalyticsLogger
import app.ads.LocalSettings
import app.ads.LogLevel
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.MultiplayerGame
import android.app.Application
import app.gameboard.coroutines.GameViewModel
import app.multiplayer.ActionType
import app.multiplayer.Bidding
import app.multiplayer.ExchangePhase
import app.multiplayer.Game
import app.multiplayer.GameAction
import app.multiplayer.GameConfig
import app.nav.AppViewModel
import app.session.SocketService
import app.settings.AnimationTiming
import cards.PlayerType
import com.velteno.jallalor.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameStateFinishDeal(private var thrownHand: Boolean) : Bidding() {

    /**
     * Relative seat indices that still owe a Ready action. Index 0 is treated as the local seat:
     * AI readying skips it, and the waiting message is tied to it.
     */
    val pendingPlayers = arrayListOf<Int>()

    init {

        val game = Game.instance.deal
        // In an active game every seat is listed, each converted with toRelativeIndex; otherwise
        // only seat 0 has to send Ready.
        if (game.active)
            for (i in game.seats.indices)
                pendingPlayers.add(game.toRelativeIndex(i))
        else
            pendingPlayers.add(0)
    }

    override fun onStart()
    {
        val game = Game.instance.deal as MultiplayerGame
        // A resumed game takes the shorter finishLastDeal path, which does not ready AI seats,
        // start the AFK timer or show the periodic ad.
        if (game.resuming) {
            finishLastDeal()
            return
        }

        // The increment below also sets the ad cadence further down.
        game.ready = game.finishRound()
        game.playerIndex++

        if (game.active) {
            readyAiPlayers()
        }
        if (GameConfig.debugEnabled) {
            println("DEBUG_MULTI: finish deal")
        }

        for (player in game.players)
            (player as GamePlayer).viewModel.announcement.value = null

        // Both team scores are copied into trickIndices before the tricks are cleared, so each
        // deal adds one two-element entry.
        val scores = arrayListOf(game.roundScores[0], game.roundScores[1])
        game.trickIndices.add(scores)

        game.tricks.clear()
        game.state = ExchangePhase.PlayerReady

        val vm = Game.instance.extraSave as GameViewModel
        vm.getHasTrick().value = false

        if (!game.active) {
            game.checkAutoResume()
        }
        else {
            game.setAFKMyTurn()
        }

        if (!game.ready) {
            Game.instance.extraSave?.roundOver?.value = true
            val adService = AdService.instance
            if (!adService.isAdSuppressed && adService.hasInterstitial &&
                !Game.instance.state.isOnline() && game.playerIndex%3 == 0) {
                adService.showInterstitial()
            }

            if (Game.instance.state.isOnline()) {
                // The coroutine holds only a weak reference, so it does nothing if this state has
                // already been collected when the delay ends.
                val weakThis = WeakReference(this)
                Game.instance.extraSave?.viewModelScope?.launch {
                    delay(AnimationTiming.scaleDuration(8.0))
                    // Ready the local player automatically if still waiting after the delay
                    weakThis.get()?.apply {
                        // The auto-ready fires only if seat 0 is still pending and the phase is
                        // unchanged, so a Ready already sent during the delay is not repeated.
                        if (pendingPlayers.contains(0) && game.state == ExchangePhase.PlayerReady) {
                            game.state = ExchangePhase.None
                            Game.instance.extraSave?.roundOver?.value = false
                            game.handleEvent(GameAction(ActionType.Ready, 0))
                        }
                    }
                }
            }

            // advance runs at once here; only the auto-ready waits for the delay.
            begin()
        }
        else {
            if (game.active) {
                game.sendRoundEnd()
                Game.instance.extraSave?.waitingForHuman?.value = false

                LocalSettings.getInstance().lastHost = null
                LocalSettings.getInstance().lastHostPrivate = null
                game.stopAfkTimer()
                val sessionId = game.gameId
            }
            val weakThis = WeakReference(this)
            Game.instance.extraSave?.viewModelScope?.launch {
                // The ad, the result flag and advance all wait 2000 ms after the round end has
                // been sent.
                delay(2000)
                weakThis.get()?.let { finishState ->
                    val adService = AdService.instance
                    if (!adService.isAdSuppressed && adService.hasInterstitial)
                        adService.showInterstitial()

                    if (Game.instance.state.isOnline())
                        Game.instance.extraSave?.gameOver?.value = true
                    else
                        Game.instance.extraSave?.roundOver?.value = true

                    finishState.begin()
                    listener?.onPair(finishState, null)
                }
            }
        }
    }

    override fun onAfkTimeout()
    {
        // Mirrors the delayed auto-ready: the state is set to None and roundOver cleared before
        // the Ready action for seat 0 is handled.
        if (pendingPlayers.contains(0)) {
            AnalyticsLogger.getInstance().log("AFK autoready", LogLevel.Normal)
            (Game.instance.extraSave as? GameViewModel)?.isPassVisible?.value = true
            Game.instance.deal.state = ExchangePhase.None
            Game.instance.extraSave?.roundOver?.value = false
            Game.instance.deal.handleEvent(GameAction(ActionType.Ready, 0))
        }
    }

    override fun applyEvent(event: GameAction)
    {
        // Only the first matching entry is removed, so a Ready from an unlisted player leaves the
        // list unchanged.
        for (i in pendingPlayers.indices) {
            if (pendingPlayers[i] == event.player)
            {
                pendingPlayers.removeAt(i)
                break
            }
        }
        val game = Game.instance.deal
        if (event.player == 0 && game.active && !game.resuming && pendingPlayers.size > 0) {
            val vm = Game.instance.extraSave
            vm?.message?.value = AppViewModel.instance.getApplication<Application>().getString(R.string.WAITING_OTHERS)
        }
        // Runs on every Ready. For example, pendingIndex 3 queues [(3+2)%4] = [1].
        game.sendQueuedEvent(arrayListOf((game.pendingIndex+2)%4), 30.0)
        // The last outstanding Ready zeroes the scores and starts the next deal through abortDeal.
        if (pendingPlayers.size == 0)
        {
            abortDeal()
        }

        // While resuming, queued events are flushed one round at a time. Once the queue is empty,
        // resuming ends and the local seat and AI seats are readied.
        if (game.resuming) {
            if (game.eventQueue.queue.isEmpty()) {
                game.endResume()
                if (pendingPlayers.contains(0))
                    game.handleEvent(GameAction(ActionType.Ready, 0))

                readyAiPlayers()
            }
            else
                game.eventQueue.drain()
        }
    }

    override fun handle(event: GameAction)
    {
        readyAiPlayers()
    }

    /**
     * Returns a copy, so callers cannot change this state's pending list.
     */
    override fun options(): ArrayList<Int>
    {
        val players = arrayListOf<Int>()
        players.addAll(pendingPlayers)

        return players
    }

    /**
     * Same bookkeeping as onStart for a resumed game.
     */
    private fun finishLastDeal()
    {
        val game = Game.instance.deal as MultiplayerGame

        game.ready = game.finishRound()
        game.playerIndex++

        for (player in game.players)
            (player as GamePlayer).viewModel.announcement.value = null

        val scores = arrayListOf(game.roundScores[0], game.roundScores[1])
        game.trickIndices.add(scores)

        game.tricks.clear()
        game.state = ExchangePhase.PlayerReady

        val vm = Game.instance.extraSave as GameViewModel
        vm.getHasTrick().value = false

        if (!game.ready) {
            begin()
        }
        else {
            game.sendRoundEnd()
            Game.instance.extraSave?.waitingForHuman?.value = false
            LocalSettings.getInstance().lastHost = null
            LocalSettings.getInstance().lastHostPrivate = null
            game.stopAfkTimer()

            val sessionId = game.gameId

            val weakThis = WeakReference(this)
            Game.instance.extraSave?.viewModelScope?.launch {
                delay(2000)
                weakThis.get()?.let { finishState ->
                    val adService = AdService.instance
                    if (!adService.isAdSuppressed && adService.hasInterstitial)
                        adService.showInterstitial()

                    if (Game.instance.state.isOnline())
                        Game.instance.extraSave?.gameOver?.value = true
                    else
                        Game.instance.extraSave?.roundOver?.value = true

                    finishState.begin()
                    listener?.onPair(finishState, null)
                }
            }
        }
    }

    override fun describe(): String
    {
        var description = "State: GameStateFinishDeal - waiting"

        for (pendingPlayer in pendingPlayers)
        {
            // Players are looked up by relative index, the same values stored in pendingPlayers.
            description += " - ${Game.instance.deal.players[pendingPlayer].name}"
        }
        return description
    }

    override fun accepts(event: GameAction): Boolean
    {
        // Any other action type, or a Ready from a seat that is no longer pending, is rejected.
        return event.type == ActionType.Ready && pendingPlayers.contains(event.player)
    }

    private fun readyAiPlayers()
    {
        val game = Game.instance.deal as MultiplayerGame

        // Only the host sends Ready for AI seats. Seat 0 is never readied here, even if it is AI.
        if (game.host) {
            for (player in pendingPlayers.toList()) {
                if (player != 0 && game.players[player].type == PlayerType.AI) {
                    game.handleEvent(GameAction(ActionType.Ready, player))
                }
            }
        }
    }

    fun abortDeal()
    {
        val game = Game.instance.deal as MultiplayerGame
        // Scores are zeroed before the listener is notified and the round view ends; the deal's
        // onStart then begins the next deal.
        game.roundScores = intArrayOf(0, 0)
        listener?.onPair(this, null)
        Game.instance.extraSave?.endRound()
        Game.instance.deal.onStart()
    }
}
