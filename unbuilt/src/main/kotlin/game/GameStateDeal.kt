/*
 * Runs the deal step of a multiplayer card game's state machine, reading the game, deck, table and
 * rule set from the GameController singleton. Handling DealReady runs dealHands. When a trump is
 * already set, dealHands jumps straight to GameStatePlay. Otherwise it turns up the next card,
 * shows it with the bid controls and moves to GameStateBidding.
 */
package game

import app.jallalor.board.GameBoardViewModel
import app.jallalor.board.GameViewModel
import app.jallalor.state.CardDealer
import app.jallalor.state.GamePlayer
import app.jallalor.state.MultiplayerGame
import app.jallalor.state.PlayerHand
import app.jallalor.state.ScoredCard
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameController
import jallalor.game.GameState
import jallalor.message.MessageType

class GameStateDeal : GameState() {
    override fun canHandle(event: GameAction): Boolean {
        return event.type == ActionType.DealReady
    }

    override fun getName(): String {
        return "State: GameStateDeal"
    }

    override fun onEnter() {
        flushPending()
        val deal = GameController.instance.getDeal()
        if (deal.isResuming()) {
            // A resumed deal gets its DealReady action here rather than from outside, so it
            // continues on its own.
            deal.handleEvent(GameAction(ActionType.DealReady))
        }
    }

    override fun processEvent(event: GameAction) {
        dealHands()
    }

    override val step: Int = 0

    fun dealHands() {
        val multiplayerGame = GameController.instance.getDeal() as MultiplayerGame
        val trump = multiplayerGame.getTrump()
        // A known trump means bidding is over: player 0's hand is sorted by it and the table is
        // redrawn without animation before play starts.
        if (trump != null) {
            ((multiplayerGame.getPlayers()[0] as GamePlayer).hand as PlayerHand).sortHand(
                trump
            )
            (GameController.instance.getTable() as GameBoardViewModel).updateCards(animated = false)
            val game = GameStatePlay(
                multiplayerGame.getPlayers()[multiplayerGame.getCurrentPlayerIndex()] as GamePlayer
            )
            stateMachine?.onResult(this, game)
            return
        }

        val nextCard =
            (GameController.instance.getDeck() as CardDealer).drawCard() ?: return
        multiplayerGame.setCurrentCard(
            nextCard as ScoredCard
        )

        (GameController.instance.getRuleSet() as GameViewModel).isTurnedCardVisible.value = true
        (GameController.instance.getRuleSet() as GameViewModel).isBidVisible.value = true
        for (player in multiplayerGame.getPlayers()) {
            (player as GamePlayer).controller?.refreshKnownCards()
        }

        val currentPlayer =
            GameStateBidding(
                multiplayerGame.getPlayers()[multiplayerGame.getCurrentPlayerIndex()] as GamePlayer
            )
        // Only the host announces the next action, and only on the first bidding round. The round
        // advances to 2 even when resuming, which keeps later passes through here from sending it
        // again.
        if (multiplayerGame.getBiddingRound() == 1 && multiplayerGame.isHost()) {
            if (!multiplayerGame.isResuming()) {
                val nextAction =
                    multiplayerGame.getNextAction(currentPlayer.getPlayerIndex())
                GameController.instance.sendAction(
                    MessageType.Next,
                    mapOf("next" to nextAction)
                )
            }
            multiplayerGame.setBiddingRound(2)
        }

        stateMachine?.onResult(this, currentPlayer)
    }
}
