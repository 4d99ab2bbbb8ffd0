/*
 * Runs the deal step of a hand as a Bidding state that accepts only DealReady. When the deal is
 * resuming, onStart fires DealReady itself, so dealCards runs without outside input. dealCards
 * goes straight to GameStatePlay if a trump suit is already set. Otherwise it reveals the turn
 * card, turns on the action controls and banner, and refreshes each player's known cards. It then
 * pairs with a TakeState.
 */
package app.jallalor.stateMachine

import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.OrderedCard
import app.jallalor.ai.Dealer
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.Hand
import app.gameboard.coroutines.GameViewModel
import app.multiplayer.ActionType
import app.multiplayer.Bidding
import app.multiplayer.Game
import app.multiplayer.GameAction
import app.session.EventType

class GameStateDeal() : Bidding() {

    override fun describe(): String = "State: GameStateDeal"

    override fun accepts(event: GameAction): Boolean = event.type == ActionType.DealReady

    override fun roundStep(): Int = 0

    override fun onStart() {
        begin()

        // Devam ediliyorsa (resume) DealReady olayını hemen gönder
        val deal = Game.instance.deal
        // A resumed deal replays without waiting for anyone, so the event is fired right after
        // prepareState.
        if (deal.resuming) {
            deal.handleEvent(GameAction(ActionType.DealReady))
        }
    }

    override fun applyEvent(event: GameAction) {
        dealCards()
    }

    fun dealCards() {
    	val deal = Game.instance.deal as MultiplayerGame
        val trumpSuit = deal.trumpSuit
        if (trumpSuit != null) {    // Trump already chosen: sort the hand and start play
            val dealer = deal.players[0] as GamePlayer
            (dealer.hand as Hand).sortCards(trumpSuit)
            Game.instance.table?.computeHand(false)
            // Play starts from the player at deal.playerIndex, while only seat 0's hand is sorted
            // and redrawn on the table.
            val soloPlayer = deal.players[deal.turnCount] as GamePlayer
            val gameState = GameStatePlay(soloPlayer)

            listener?.onPair(this,gameState)
            return
        }

        val dealer = Game.instance.deck as Dealer
        val card2 = dealer.turnCard
        // With no turn card the method returns before any state change, so no transition happens.
        if (card2 == null) return
        deal.lastCard = card2 as OrderedCard
        val gameViewModel = Game.instance.extraSave as GameViewModel
        gameViewModel.getActionEnabled().value = true
        gameViewModel.getBannerVisible().value = true

        deal.players.forEach { player ->
            (player as GamePlayer).view?.updateKnownCards()
        }
        val gameState = TakeState(deal.players[deal.turnCount] as GamePlayer)
        // Send the Next event before handing over to the take state
        if (deal.playerIndex == 1 && deal.active) {
            if (!deal.resuming) {
                // activePlayerIds are passed through toAbsoluteIndices before they go out with the
                // Next event.
                val activeIds = deal.toAbsoluteIndices(gameState.options())
                Game.instance.sendAction(EventType.Next, hashMapOf("next" to activeIds))
            }
            deal.playerIndex = 2
        }
        listener?.onPair(this, gameState)
    }
}
