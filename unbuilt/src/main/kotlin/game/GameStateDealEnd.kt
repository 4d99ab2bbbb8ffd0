/*
 * Finishes the deal once the taker and trump are chosen, then starts trick play. onEnter deals the
 * remaining cards to four seats, records the declaring team and first seat, hides the bid controls
 * and sets animation delays. Handling DealEndReady then runs startPlaying, which sorts the hand,
 * refreshes the table and scoreboard, starts tricks and moves to GameStatePlay. A resumed game
 * fires its own DealEndReady and switches at once, while a fresh one waits one second in the rule
 * set's viewModelScope.
 */
package game

import androidx.lifecycle.viewModelScope
import app.jallalor.board.GameBoardViewModel
import app.jallalor.board.GameViewModel
import app.jallalor.state.CardDealer
import app.jallalor.state.CardSuit
import app.jallalor.state.GamePlayer
import app.jallalor.state.MultiplayerGame
import app.jallalor.state.PlayerHand
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameController
import jallalor.game.GameState
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Deals the rest of the cards once the taker and the trump are known.
 */
class GameStateDealEnd(private val taker: Int, private val trump: CardSuit) : GameState() {
    override fun canHandle(event: GameAction): Boolean {
        return event.type == ActionType.DealEndReady
    }

    override fun getName(): String {
        return "State: GameStateDealEnd"
    }

    override fun onEnter() {
        val game = GameController.instance.getDeal() as MultiplayerGame

        // Deal the remaining cards to each player
        val remainingHands = (GameController.instance.getDeck() as CardDealer).dealRemaining(
            4, game.getDealerIndex(), taker
        )

        // Assumes four players, matching the 4 passed to dealRemaining; fewer seats or hands
        // throws an index error.
        for (i in 0..3) {
            (game.getPlayers()[i] as GamePlayer).receiveDeal(remainingHands[i], trump)
        }

        (GameController.instance.getRuleSet() as app.jallalor.board.GameViewModel).setPlayerHands(
            remainingHands
        )

        // Store the bid info
        game.setDeclarerTeam(taker % 2)
        // Wraps around the table: dealer 3 gives 0, dealer 1 gives 2.
        game.setRoundNumber((game.getDealerIndex() + 1) % 4) // First player after dealer

        (GameController.instance.getRuleSet() as app.jallalor.board.GameViewModel).isBidVisible.value =
            false

        for (player in game.getPlayers()) {
            // Fresh deals animate the new cards with a delay of 2000; resumed ones show them at
            // once.
            if (!game.isResuming()) {
                (player as GamePlayer).viewModel.setAnimationDelay(2000)
            } else {
                (player as GamePlayer).viewModel.setAnimationDelay(0)
            }
        }

        flushPending()
        if (game.isResuming()) {
            game.handleEvent(GameAction(ActionType.DealEndReady))
        }
    }

    override fun processEvent(event: GameAction) {
        startPlaying()
    }

    fun startPlaying() {
        val game = GameController.instance.getDeal() as MultiplayerGame
        // With no players there is nothing to sort or play, so the machine stays in this state.
        if (game.getPlayers().isEmpty()) {
            return
        }
        for (player in game.getPlayers()) {
            (player as GamePlayer).controller?.refreshKnownCards()
        }
        ((game.getPlayers()[0] as GamePlayer).hand as PlayerHand).sortHand(
            if (game.getTrump() != null)
                game.getTrump()!!
            else
                CardSuit.Heart
        )

        (GameController.instance.getTable() as GameBoardViewModel).updateCards(animated = false)

        game.updateScoreboard(false)

        game.startTricks()

        val game1 = GameStatePlay(game.getPlayers()[game.getCurrentPlayerIndex()] as GamePlayer)

        if (game.isResuming()) {
            stateMachine?.onResult(this, game1)
            return
        }

        val scope =
            GameController.instance.getRuleSet()?.viewModelScope
        // Without a scope no coroutine launches, and the switch to play never happens.
        if (scope != null) {
            scope.launch {
                delay(1000)
                stateMachine?.onResult(this@GameStateDealEnd, game1)
            }
        }
    }
}
