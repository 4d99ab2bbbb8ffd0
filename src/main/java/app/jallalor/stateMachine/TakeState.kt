/*
 * Runs one seat's turn in the trump-taking round of the deal held in Game.instance. onStart
 * prompts the seat, or pauses an AI seat while auto-resume is off. applyEvent records the Take
 * value, tells every player, then calls advanceTurn, after 200ms or at once when resuming.
 * advanceTurn hands the listener a TakeState for the next seat, a GameStateDealEnd with the chosen
 * trump, or a null state before the deal restarts. UI state goes through the GameViewModel in
 * Game.instance.extraSave.
 */
package app.jallalor.stateMachine

import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import app.ads.LogLevel
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.TrumpSuit
import app.multiplayer.ActionType
import app.multiplayer.Bidding
import app.multiplayer.Game
import app.multiplayer.GameAction
import app.multiplayer.GameConfig
import app.multiplayer.TableListener
import app.gameboard.coroutines.GameViewModel
import cards.PlayerType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class TakeState(private var player: GamePlayer) : Bidding() {
    /**
     * -1 means no trump taken; any other value indexes TrumpSuit.values() in advanceTurn.
     */
    private var selection = -1

    override fun onAfkTimeout() {
        // Other seats ignore the timeout; for seat 0 the wait ends, pass is shown, and the turn is
        // passed for the player.
        if (player.seat == 0) {
            AnalyticsLogger.getInstance().log("AFK autotake", LogLevel.Normal)
            val g = Game.instance
            val gvm = g.extraSave as GameViewModel
            gvm.waitingForHuman.value = false
            gvm.isPassVisible.value = true

            player.setPlayerTurnPass()
        }
    }

    override fun accepts(event: GameAction): Boolean {
        // Only Take actions from this state's own seat are accepted.
        return event.type == ActionType.Take && event.player == player.seat
    }

    override fun describe(): String {
        return "State: GameStateTake - " + player.name
    }

    override fun onStart() {
        val g = Game.instance.deal as MultiplayerGame
        val gvm = Game.instance.extraSave as GameViewModel

        // While the session waits to reconnect (auto-resume off), an AI seat this device drives is
        // held paused; Game.resumeGame starts it again.
        if (!g.autoResumeEnabled && g.canContinue() && player.type === PlayerType.AI) {
            paused = true
            return
        }

        // A resumed deal replays without the prompt, but queued actions are still let through.
        if (!g.resuming) {
            gvm.refreshSuits()
            if (player.seat == 0) {
                g.setAFKMyTurn()
                gvm.waitingForHuman.value = true
                player.makeTrumpChoice(g.readyToDeal, g.afkTimeout, g.canContinue())
            }
            else {
                gvm.waitingForHuman.value = false
                // Other seats get the default timeout; only seat 0 has the AFK countdown.
                player.makeTrumpChoice(g.readyToDeal, GameConfig.defaultAfkTimeout, g.canContinue())
            }
        }

        begin()
    }

    override fun applyEvent(event: GameAction) {
        val g = Game.instance.deal as MultiplayerGame
        selection = event.value
        player.viewModel.showBid(selection, g.readyToDeal)
        player.viewModel.setProgressRunning(false, player.seat)
        if (player.seat == 0) {
            // Seat 0 has acted, so its AFK timer is stopped.
            g.stopAfkTimer()
        }

        for (p in g.players) {
            (p as GamePlayer).notifyOtherPlayer(player, selection)
        }

        if (!g.resuming) {
            val gvm = Game.instance.extraSave
            gvm?.viewModelScope?.launch {
                // Outside a resume the turn advances 200ms after the bid is shown; a resumed deal
                // advances at once.
                delay(200)
                advanceTurn()
            }
        }
        else {
            advanceTurn()
        }
    }

    override fun options(): java.util.ArrayList<Int> {
        return arrayListOf(player.seat)
    }

    override fun handle(event: GameAction) {
        val g = Game.instance.deal
        // && binds tighter than ||: the host restarts this state when the event comes from this
        // seat, or when its value is 0 and this seat is AI.
        if (g.host && (player.seat == event.player || event.value == 0 && player.type === PlayerType.AI)) {
            onStart()
        }
    }

    fun advanceTurn() {
        val g = Game.instance.deal as MultiplayerGame

        var isNewRound = false
        // Only the pending seat can end the round: if readyToDeal is set it is cleared and
        // messages are hidden, otherwise a pass here starts a new round.
        if (player.seat == g.pendingIndex) {
            if (g.readyToDeal) {
                g.readyToDeal = false

                // Delay for other players
                for (player in g.players) {
                    if (g.resuming) {
                        (player as GamePlayer).viewModel.hideMessageAfter(0) // No delay in fast mode
                    } else {
                        (player as GamePlayer).viewModel.hideMessageAfter(300)
                    }
                }
            }
            else if (selection == -1) {
                isNewRound = true
            }
        }

        if (isNewRound) {
            // new round
            val gvm = Game.instance.extraSave as GameViewModel
            gvm.showHand.value = false
            gvm.getSuitOptions().clear()
            // The next round starts after the pending seat, e.g. pendingIndex 3 gives turnCount 0.
            g.turnCount = (g.pendingIndex + 1) % 4 // advance one step

            // Delay for other players
            for (player in g.players) {
                if (g.resuming) {
                    (player as GamePlayer).viewModel.hideMessageAfter(0) // No delay in fast mode
                }
                else {
                    (player as GamePlayer).viewModel.hideMessageAfter(1000)
                }
            }

            // Queues an event for the seat two on from the pending one, e.g. pendingIndex 3 queues
            // for seat 1.
            g.sendQueuedEvent(arrayListOf((g.pendingIndex + 2) % 4), GameConfig.defaultAfkTimeout)
            val listener: TableListener? = this.listener
            // A null next state ends this chain of TakeStates; the deal restarts through g.onStart
            // below.
            listener?.onPair(this, null)

            if (g.resuming) {
                val gvm = Game.instance.extraSave as GameViewModel
                gvm.hideGameMessage()
                g.onStart()
            }
            else {
                val gvm = Game.instance.extraSave
                // The message stays 1500ms, then hides, and the deal restarts 500ms later.
                gvm?.viewModelScope?.launch {
                    delay(1500)
                    val vm = Game.instance.extraSave as GameViewModel
                    vm.hideGameMessage()
                    delay(500)
                    g.onStart()
                }
            }
        }
        else {
            // A pass hands the turn to the next seat in a new TakeState, wrapping seat 3 to 0.
            if (selection == -1) {
                // No selection
                g.turnCount = (g.turnCount + 1) % 4

                if (!g.readyToDeal)
                {
                    val gvm = Game.instance.extraSave as GameViewModel
                    gvm.showDialog.value = false
                }

                val listener = this.listener
                listener?.onPair(this, TakeState(g.players[g.turnCount] as GamePlayer))
            }
            else {
                // selection is used as an ordinal, so it must lie within TrumpSuit.values().
                val trumpSuit = TrumpSuit.values()[selection]
                g.trumpSuit = trumpSuit

                val listener = this.listener
                listener?.onPair(this, GameStateDealEnd(player.seat, trumpSuit))
                
                // Safe cast: with no GameViewModel the banner step is skipped.
                val gvm = Game.instance.extraSave as? GameViewModel
                val ro = gvm?.getBannerVisible()
                // The bidding round is over after the transition to GameStateDealEnd: its banner hides.
                ro?.value = false
            }
        }
    }
}
