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
import app.multiplayer.GameListener
import cards.GameViewModel
import cards.PlayerType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Handles one seat's take decision. A selection of -1 means the seat passed; any other value is
 * used as a TrumpSuit ordinal.
 */
class TakeState(private var player: GamePlayer) : Bidding() {
    private var selection = -1

    /**
     * Only the seat whose getScore() is 0 is auto-passed on AFK timeout. waitingForHuman is
     * cleared first so the prompt is dismissed.
     */
    override fun onAfkTimeout() {
        if (player.getScore() == 0) {
            AnalyticsLogger.getInstance().log("AFK autotake", LogLevel.Normal)
            val g = Game.getInstance()
            val gvm = g.getGameViewModel() as GameViewModel
            gvm.waitingForHuman.value = false

            player.passTrump()
        }
    }

    override fun accepts(event: GameAction): Boolean {
        // Accepts only Take actions from this state's own seat.
        return event.getType() == ActionType.Take && event.getSeat() == player.getScore()
    }

    override fun describe(): String {
        return "State: GameStateTake - " + player.getName()
    }

    override fun enter() {
        val g = Game.getInstance().getActive() as MultiplayerGame
        val gvm = Game.getInstance().getGameViewModel() as GameViewModel

        // Offline AI seats skip the prompt, the AFK timer and the turn timer entirely.
        if (!g.isOnline() && g.canContinue() && player.getType() === PlayerType.AI) {
            autoPlay(true)
            return
        }

        // Fast mode shows no prompt, but the turn timer still starts.
        if (!g.isFastMode()) {
            gvm.clearHand()
            if (player.getScore() == 0) {
                g.startAfkTimer()
                gvm.waitingForHuman.value = true
                player.makeTrumpChoice(g.isReadyToDeal(), g.getTakeOptions(), g.canContinue())
            }
            else {
                gvm.waitingForHuman.value = false
                // Other seats get empty options, so only seat 0 is offered real choices.
                player.makeTrumpChoice(g.isReadyToDeal(), GameConfig.emptyOptions(), g.canContinue())
            }
        }

        startTurnTimer()
    }

    override fun executeEvent(event: GameAction) {
        val g = Game.getInstance().getActive() as MultiplayerGame
        selection = event.getValue()
        player.viewModel.notifyTableSeat(selection, g.isReadyToDeal())
        player.viewModel.showTurn(false, player.getScore())
        if (player.getScore() == 0) {
            g.stopAfkTimer()
        }

        for (p in g.players) {
            (p as GamePlayer).notifyOtherPlayer(player, selection)
        }

        if (!g.isFastMode()) {
            val gvm = Game.getInstance().getGameViewModel()
            // The 200 ms pause lets the seat notification show before the turn moves. Fast mode
            // advances at once.
            gvm?.viewModelScope?.launch {
                delay(200)
                advanceTurn()
            }
        }
        else {
            advanceTurn()
        }
    }

    override fun getTargetSeats(): java.util.ArrayList<Int> {
        return arrayListOf(player.getScore())
    }

    override fun onEventReceived(event: GameAction) {
        val g = Game.getInstance().getActive()
        // Re-enters when the event targets this seat, or for an AI seat when the event value is 0.
        if (g.isInProgress() && (player.getScore() == event.getSeat() || event.getValue() == 0 && player.getType() === PlayerType.AI)) {
            enter()
        }
    }

    fun advanceTurn() {
        val g = Game.getInstance().getActive() as MultiplayerGame

        var isNewRound = false
        // Only the dealer's action can end the ready-to-deal phase or start a new round.
        if (player.getScore() == g.getDealer()) {
            if (g.isReadyToDeal()) {
                g.setReadyToDeal(false)

                // Delay for other players
                for (player in g.players) {
                    // Here player is the loop variable and shadows the field.
                    if (g.isFastMode()) {
                        (player as GamePlayer).viewModel.delay(0) // No delay in fast mode
                    } else {
                        (player as GamePlayer).viewModel.delay(300)
                    }
                }
            }
            else if (selection == -1) {
                // A dealer pass while isReadyToDeal is false starts a new round.
                isNewRound = true
            }
        }

        if (isNewRound) {
            // new round
            val gvm = Game.getInstance().getGameViewModel() as GameViewModel
            gvm.showHand.value = false
            gvm.playedCards.clear()
            // With dealer 3, the turn count becomes 0 and seat (3 + 2) % 4 = 1 is set below.
            g.setTurnCount((g.getDealer() + 1) % 4) // advance one step

            // Delay for other players
            for (player in g.players) {
                if (g.isFastMode()) {
                    (player as GamePlayer).viewModel.delay(0) // No delay in fast mode
                }
                else {
                    (player as GamePlayer).viewModel.delay(1000)
                }
            }

            g.setSeats(arrayListOf((g.getDealer() + 2) % 4), GameConfig.emptyOptions())
            val listener: GameListener? = getListener()
            listener?.transition(this, null)

            if (g.isFastMode()) {
                val gvm = Game.getInstance().getGameViewModel() as GameViewModel
                gvm.clearTable()
                g.continueRound()
            }
            else {
                val gvm = Game.getInstance().getGameViewModel()
                gvm?.viewModelScope?.launch {
                    // The table is cleared after 1500 ms and continueRound runs 500 ms later. Fast
                    // mode does both with no waits.
                    delay(1500)
                    val vm = Game.getInstance().getGameViewModel() as GameViewModel
                    vm.clearTable()
                    delay(500)
                    g.continueRound()
                }
            }
        }
        else {
            if (selection == -1) {
                // No selection
                g.setTurnCount((g.getTurnCount() + 1) % 4)

                if (!g.isReadyToDeal())
                {
                    val gvm = Game.getInstance().getGameViewModel() as GameViewModel
                    gvm.showDialog.value = false
                }

                val listener = getListener()
                listener?.transition(this, TakeState(g.players[g.getTurnCount()] as GamePlayer))
            }
            else {
                // selection must be a valid TrumpSuit ordinal, or this throws.
                val trumpSuit = TrumpSuit.values()[selection]
                g.setTrumpSuit(trumpSuit)

                val listener = getListener()
                listener?.transition(this, ShopItem(player.getScore(), trumpSuit))
                
                val gvm = Game.getInstance().getGameViewModel()
                val ro = gvm?.uiState?.roundOver
                // roundOver is set only after the transition to ShopItem.
                ro?.value = true
            }
        }
    }
}
