/*
 * Runs one seat's turn to name a trump suit or pass. onEnter either completes at once for an AI
 * seat in a ready game, or asks the player for a choice and starts waiting. A matching Take action
 * stores the chosen value, shows it, notifies every player and then calls finishTake, after 200 ms
 * unless the deal is skipped. finishTake hands the callback the next state: GameStateTake for the
 * next seat on a pass, GameStateTrumpChosen on a suit, or null plus a redeal when a pass comes
 * from passTrumpIndex outside a new round.
 */
package game

import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import app.ads.LogLevel
import app.jallalor.board.GameViewModel
import app.jallalor.state.GamePlayer
import app.jallalor.state.MultiplayerGame
import app.jallalor.state.Suit
import app.gameboard.PlayerType
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameConfig
import jallalor.game.GameController
import jallalor.game.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameStateTake(private val player: GamePlayer) : GameState() {

    /**
     * -1 means pass. Any other value is used as an index into Suit.values(). It is set in
     * processEvent and read later in finishTake.
     */
    private var choice = - 1

    override fun canHandle(event: GameAction): Boolean {
        // Only Take actions sent by this state's own seat are routed here.
        return event.type == ActionType.Take && event.playerIndex == player.index
    }

    override fun describe(): String {
        return "State: GameStateTake - ${player.name}"
    }

    override fun onEnter() {
        val deal = GameController.getInstance().deal as MultiplayerGame
        val vm = GameController.getInstance().ruleSet as GameViewModel
        // Returns before any UI is touched, so an AI seat in this case never gets a choice
        // request.
        if (!deal.isGameOver && deal.isReadyToStart && player.playerType == PlayerType.AI) {
            complete(true)
            return
        }
        // On a skipped deal no choice is requested, and the state only waits.
        if (! deal.isSkipped) {
            vm.availableSuitsFilled()
            // Seat 0 gets the deal's hand as its second argument, while other seats get the
            // default timeout instead.
            if (player.index == 0) {
                deal.setupDeal()
                vm.passVisible.value = true
                player.makeTrumpChoice(deal.isNewRound, deal.hand, deal.isReadyToStart)
            } else {
                vm.passVisible.value = false
                player.makeTrumpChoice(deal.isNewRound, GameConfig.defaultTimeout(), deal.isReadyToStart)
            }
        }
        startWaiting()
    }

    override fun processEvent(event: GameAction) {
        val deal = GameController.getInstance().deal as MultiplayerGame
        choice = event.value
        player.viewModel.showReaction(choice, deal.isNewRound)
        player.viewModel.playDrawnCard(false, player.index)
        if (player.index == 0) {
            deal.onNewTrick()
        }
        for (p in deal.players) {
            (p as GamePlayer).notifyPlayer(player, choice)
        }
        // The delay leaves the reaction visible before finishTake changes state. A skipped deal
        // moves on immediately.
        if (!deal.isSkipped) {
            GameController.getInstance().ruleSet?.viewModelScope?.launch {
                delay(200)
                finishTake()
            }
        } else {
            finishTake()
        }
    }

    override fun onDisconnect(event: GameAction) {
        // Re-enters the state if the deal is in progress and the disconnect concerns this seat, or
        // carries value 0 while this seat is AI.
        if (GameController.getInstance().deal.isInProgress && (player.index == event.playerIndex || (event.value == 0 && player.playerType == PlayerType.AI))) {
            onEnter()
        }
    }

    override fun getWaitingIds(): ArrayList<Int> {
        return arrayListOf(player.index)
    }

    fun finishTake() {
        val deal = GameController.getInstance().deal as MultiplayerGame
        // check if all players passed their turns - initiate rebidding
        var shouldRebid = false
        // The round-end and rebid checks apply only when the deciding seat is passTrumpIndex.
        if (player.index == deal.passTrumpIndex) {
            // Clearing the new-round flag does not end the turn. The choice is still handled below
            // as a pass or a suit.
            if (deal.isNewRound) {
                // all players have passed - start new round
                deal.setNewRound(false)
                for (p in deal.players) {
                    if (deal.isSkipped) {
                        (p as GamePlayer).viewModel.setProgress(0)
                    } else {
                        (p as GamePlayer).viewModel.setProgress(300L)
                    }
                }
            } else if (choice == -1) {
                // For example, if passTrumpIndex is 2, then the declarer becomes seat 3 and the
                // announcement goes to seat 0.
                shouldRebid = true
            }
        }
        if (shouldRebid) {
            val vm = GameController.getInstance().ruleSet as GameViewModel
            vm.trumpButtonsVisible.value = false
            vm.availableSuits.clear()
            deal.setDeclarer((deal.passTrumpIndex + 1) % 4)
            for (p in deal.players) {
                if (deal.isSkipped) {
                    (p as GamePlayer).viewModel.setProgress(0)
                } else {
                    (p as GamePlayer).viewModel.setProgress(1000)
                }
            }
            deal.announce(arrayListOf((deal.passTrumpIndex + 2) % 4), GameConfig.defaultTimeout())
            // A null next state follows a full pass. The deal is then reset, at once on a skipped
            // deal or after about two seconds otherwise.
            getCallback()?.onResult(this, null)
            if (deal.isSkipped) {
                val vm = GameController.getInstance().ruleSet as GameViewModel
                vm.hideGameMessage()
                deal.reset()
            } else {
                GameController.getInstance().ruleSet?.viewModelScope?.launch {
                    delay(1500)
                    val vm = GameController.getInstance().ruleSet as GameViewModel
                    vm.hideGameMessage()
                    delay(500)
                    deal.reset()
                }
            }
        } else if (choice == -1) {
            // Switch player and make another choice
            deal.setDeclarer((deal.declarer + 1) % 4)
            if (! deal.isNewRound) {
                val vm = GameController.getInstance().ruleSet as GameViewModel
                vm.autoPlayEnabled.value = false
            }
            getCallback()?.onResult(this, GameStateTake(deal.players[deal.declarer] as GamePlayer))
        } else {
            // Trump suit has been chosen
            val trump = Suit.values()[choice]
            deal.setTrump(trump)
            getCallback()?.onResult(this, GameStateTrumpChosen(player.index, trump))
            GameController.getInstance().ruleSet?.screen?.trumpLiveData?.value = true
        }
    }

    override fun onExit() {
        // Only seat 0 logs on exit, hides the pass button and calls passTrumpChoice, whatever
        // choice was made.
        if (player.index == 0) {
            AnalyticsLogger.getInstance().log("AFK autotake", LogLevel.Normal)
            val vm = GameController.getInstance().ruleSet as GameViewModel
            vm.passVisible.value = false
            player.passTrumpChoice()
        }
    }
}
