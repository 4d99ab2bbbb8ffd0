/*
 * Closes bidding once the taker and trump are known, then starts play. onStart deals four hands
 * through the Dealer and gives each player its hand with the trump. It then sets the contract team
 * from the taker's parity, advances the turn counter and hides the banner. A DealEndReady event,
 * fired at once when resuming, leads to finishDeal. finishDeal refreshes views and scores and
 * pairs with GameStatePlay.
 */
package app.jallalor.stateMachine

import androidx.lifecycle.viewModelScope
import app.jallalor.ai.Dealer
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.Hand
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.TrumpSuit as Trump
import app.gameboard.coroutines.GameViewModel
import app.multiplayer.ActionType
import app.multiplayer.Bidding
import app.multiplayer.Game
import app.multiplayer.GameAction
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GameStateDealEnd(private var taker: Int, private var trump: Trump) : Bidding() {
    // taker: alan oyuncunun indeksi

    override fun describe(): String = "State: GameStateDealEnd"

    override fun accepts(event: GameAction) = event.type == ActionType.DealEndReady

    override fun onStart() {
        val deal = Game.instance.deal as MultiplayerGame

        // Deal kartları dağıt
        val dealer = Game.instance.deck as Dealer
        // hands[i] goes to players[i], so deal must return at least four hands and players must
        // hold four entries.
        val hands = dealer.dealRemaining(4, deal.pendingIndex, taker)
        for (i in 0 until 4) {
        val player = deal.players[i] as GamePlayer
        player.receiveHand(hands[i], trump)
        }

        // Contract team kur
        val viewModel = Game.instance.extraSave as GameViewModel
        viewModel.setupHands(hands)
        // Seats 0 and 2 form team 0, seats 1 and 3 team 1; for example, taker 3 gives team 1.
        deal.contractTeam = taker % 2

        // Play starts at the seat after the dealer; the counter wraps after the fourth seat: 3
        // becomes 0.
        deal.turnCount = (deal.pendingIndex + 1) % 4
        (Game.instance.extraSave as GameViewModel).getBannerVisible().value = false

        // Oyunculara gecikme ayarla
        deal.players.forEach { player ->
            if (deal.resuming) {
                (player as GamePlayer).viewModel.hideMessageAfter(0)
            } else {
                (player as GamePlayer).viewModel.hideMessageAfter(2000)
            }
        }
        // Each player's bid label is cleared at once when resuming so the replay does not pause,
        // and after 2000 ms otherwise.
        begin()
        if (deal.resuming) {
            deal.handleEvent(GameAction(ActionType.DealEndReady))
        }
    }

    override fun applyEvent(event: GameAction) {
    	finishDeal()
    }

    fun finishDeal() {
        val deal = Game.instance.deal as MultiplayerGame
        if (deal.players.isEmpty()) return
        deal.players.forEach { player -> (player as GamePlayer).view?.updateKnownCards() }
        ((deal.players[0] as GamePlayer).hand as Hand).sortCards(deal.trumpSuit ?: Trump.Heart)
        Game.instance.table?.computeHand(false)
        deal.updateScoreView(false)
        deal.checkAutoResume()
        val gameState = GameStatePlay(deal.players[deal.turnCount] as GamePlayer)
        if (deal.resuming) {
            listener?.onPair(this, gameState)
        } else {
            // A live game waits one second before pairing with the play state. If extraSave is
            // null, nothing is launched and no pairing follows.
            Game.instance.extraSave?.viewModelScope?.launch {
                delay(1000)
                listener?.onPair(this@GameStateDealEnd, gameState)
            }
        }
    }
}
