/*
 * Runs one seat's turn in a trick-taking card game. It waits for that seat's Play action, applies
 * it, and on PlayDone resolves the card against the open trick. resolveTrick keeps
 * game.dealerIndex as the seat currently winning the trick and appends the card. It then either
 * passes the turn to the next seat's GameStatePlay or, when the trick is full, scores it and moves
 * to the winner or to GameStateFinishDeal. Transitions go through listener?.onPair(old, new),
 * delayed steps run on the view model's scope, and while game.resuming every delay is skipped.
 */
package app.jallalor.stateMachine

import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import app.ads.LogLevel
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.GameStats
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.OrderedCard
import android.app.Application
import app.gameboard.coroutines.GameViewModel
import app.multiplayer.ActionType
import app.multiplayer.Bidding
import app.multiplayer.Game
import app.multiplayer.GameAction
import app.multiplayer.GameConfig
import app.nav.AppViewModel
import cards.Card
import cards.PlayerType
import com.velteno.jallalor.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Each turn gets a fresh instance, and player is the seat whose card this state waits for.
 */
class GameStatePlay(private var player: GamePlayer) : Bidding() {
    /**
     * Holds the last card of the received Play, the one resolveTrick compares and adds; it stays
     * null until applyEvent sets it.
     */
    private var lastCard: OrderedCard? = null
    /**
     * Set by applyEvent on Play, so accepts rejects a second Play and onAfkTimeout no longer
     * autoplays for this seat.
     */
    private var playReceived = false

    private fun startNextTurn() {
        val game = Game.instance.deal as MultiplayerGame
        // The turn wraps modulo seatCount; with 4 seats, turn 3 goes to 0, and a new state for
        // that seat replaces this one.
        game.turnCount = (game.turnCount + 1) % game.seatCount
        val next = game.players[game.turnCount] as GamePlayer
        listener?.onPair(this, GameStatePlay(next))
    }

    override fun onAfkTimeout() {
        // Only seat 0 autoplays on timeout, and only before its Play has arrived.
        if (player.seat != 0 || playReceived) return
        val game = Game.instance.deal as MultiplayerGame
        if (GameConfig.debugEnabled) println("DEBUG_MULTI: afk play autoplay")
        AnalyticsLogger.getInstance().log("AFK autoplay", LogLevel.Normal)
        (Game.instance.extraSave as? GameViewModel)?.isPassVisible?.value = true
        // With a view attached, the play goes through playAsLeader; otherwise autoPlay chooses
        // against the cards already in the trick.
        if (player.view != null) {
            player.view?.playAsLeader()
        } else {
            player.autoPlay(game.trickCards)
        }
    }

    override fun accepts(event: GameAction): Boolean {
        // A Play from this seat is accepted once; a PlayDone from it is accepted every time, and
        // every other action is refused.
        if ((event.type == ActionType.Play || event.type == ActionType.PlayDone) && event.player == player.seat) {
            if (event.type == ActionType.Play) {
                if (!playReceived) return true
            } else {
                return true
            }
            return false
        }
        return false
    }

    override fun describe(): String {
        var text = "State: GameStatePlay - ${player.name}"

        lastCard?.let {
            text += " - ${it.describe()}"
        }
        return text
    }

    override fun onStart() {
        val game = Game.instance.deal as MultiplayerGame
        // While the session waits to reconnect (auto-resume off), an AI seat this device drives is
        // held paused; Game.resumeGame starts it again.
        if (!game.autoResumeEnabled && game.canContinue() && player.type == PlayerType.AI) {
            paused = true
            return
        }
        // When resuming, no turn timer is set, but begin still runs; seat 0 resets and uses the
        // game's AFK timeout, other seats the default.
        if (!game.resuming) {
            if (player.seat == 0) {
                game.resetAfkTimeout()
                player.setPlayerTurn(game.afkTimeout, game.canContinue())
            } else {
                player.setPlayerTurn(GameConfig.defaultAfkTimeout, game.canContinue())
            }
        }
        begin()
    }

    override fun applyEvent(event: GameAction) {
        if (event.type == ActionType.Play) {
            val game = Game.instance.deal as MultiplayerGame
            playReceived = true

            var text = ""
            event.cards.forEach { card ->
                text += " - ${card.describe()}"
            }
            // Only the last card is kept; last() throws if event.cards is empty.
            lastCard = event.cards.last() as OrderedCard
            if (GameConfig.debugEnabled) println("DEBUGMULTI: receivedPlay $text from ${player.name} current = ${player.name}")
            AnalyticsLogger.getInstance().log("receivedPlay$text from ${player.name} current = ${player.name}", LogLevel.Normal)

            player.playCards(event.cards)
            // Pauses the game when the local seat 0 played or a host-driven AI played, and clears
            // the flag otherwise.
            game.paused =
                player.seat == 0 || (player.type == PlayerType.AI && game.host)
        } else if (event.type == ActionType.PlayDone) {
            resolveTrick()
        }
    }

    override fun handle(event: GameAction) {
        // Only the host restarts the turn, for an action aimed at this seat or, for an AI seat,
        // one whose value is 0.
        if (Game.instance.deal.host && (player.seat == event.player || (event.value == 0 && player.type == PlayerType.AI)))
            onStart()
    }

    override fun options(): ArrayList<Int> = arrayListOf(player.seat)

    fun resolveTrick() {
        val game = Game.instance.deal as MultiplayerGame
        // Without a trump suit or a received card, nothing is resolved and no transition happens.
        val trumpSuit = game.trumpSuit ?: return
        val myCard = lastCard ?: return
        val trump = trumpSuit.toCardSuit()

        val cards = game.trickCards
        // Compared against the led card, the first of the trick.
        val leadingCard = if (cards.isEmpty()) null else cards.first() as OrderedCard?

        if (leadingCard == null || (myCard.suit != leadingCard.suit && myCard.suit != trump)) {
            if (cards.isEmpty()) {
                game.dealerIndex = game.turnCount
            }
        } else {
            var winning = true
            cards.forEach { otherCard ->
                otherCard as OrderedCard
                if ((myCard.suit == otherCard.suit && myCard.trumpStrength(trumpSuit) < otherCard.trumpStrength(trumpSuit)) || (myCard.suit != otherCard.suit && otherCard.suit == trump)
                ) {
                    winning = false
                }
            }
            if (winning) game.dealerIndex = player.seat
        }

        // The card is added after the comparison, so it is never compared with itself.
        cards.add(myCard)

        // The 20 points go to team seat % 2 only when announcing drops jallalorState to 0.
        if (myCard.suit == trump && (myCard.rank == Card.Rank.Queen || myCard.rank == Card.Rank.King) && player.jallalorState > 0) {
            player.announceJallalor()
            if (player.jallalorState == 0) {
                game.declarationPoints[player.seat % 2] += 20
            }
        }

        // Delayed callbacks hold this state weakly, and each one does nothing once the state has
        // been collected.
        val ref = WeakReference(this)

        // Trick still open: advance at once when resuming, otherwise after 0.1 s.
        if (cards.size < game.seatCount) {
            if (game.resuming) {
                startNextTurn()
                return
            }
            Game.instance.extraSave?.viewModelScope?.launch {
                delay(100)
                ref.get()?.let {
                    it.startNextTurn()
                }
            }

            return
        }

        // The trick is full, so the winner in dealerIndex leads the next trick.
        game.addTrick(cards, game.turnCount)
        game.turnCount = game.dealerIndex
        val next = game.players[game.turnCount] as GamePlayer
        // Capot is true when the winning seat's hand.discards is empty.
        val capot = next.hand.discards.size == 0
        var projectedScore = OrderedCard.sumPoints(cards, trumpSuit)
        // Marks the winning team as having taken a trick.
        game.announced[game.dealerIndex % 2] = true

        //Capot
        if (capot) {
            projectedScore += 10
            if (!game.resuming) {
                (game.players[game.dealerIndex] as GamePlayer).announceDer()
            }

            // The extra 90 applies while a team has no announced trick; a trick worth 20 with
            // capot then scores 20 + 10 + 90 = 120.
            if (!game.announced[0] || !game.announced[1]) {
                if (!game.resuming) {
                    Game.instance.extraSave?.message?.value = AppViewModel.instance.getApplication<Application>().getString(R.string.CAPOT)
                }
                projectedScore += 90
                // The capot stat counts only when team 1 has no trick, and the message clears
                // after 2 s.
                if (!game.resuming && !game.announced[1]) {
                    GameStats.instance.addStat("NUMBER_CAPOT")
                    Game.instance.extraSave?.viewModelScope?.launch {
                        delay(2000)
                        Game.instance.extraSave?.message?.value = null
                    }
                }
            }
        }

        // Cleared only after addTrick and sumPoints have read the trick.
        game.trickCards.clear()

        // When resuming, scoring and the transition happen at once with no delay.
        if (game.resuming) {
            game.roundPoints[game.dealerIndex % 2] += projectedScore
            Game.instance.extraSave?.playCard(game.dealerIndex)

            game.updateScoreView(capot)
            val viewModel = Game.instance.extraSave as GameViewModel
            viewModel.getHasTrick().value = true

            if (capot) {
                listener?.onPair(this, GameStateFinishDeal(false))
            } else {
                listener?.onPair(this, GameStatePlay(next))
            }

        } else {
            // The score update at 1.5 s comes before the state change at 1.8 s, so the result
            // shows before the next turn begins.
            Game.instance.extraSave?.viewModelScope?.launch {
                delay(1500)
                ref.get() ?: return@launch
                game.roundPoints[game.dealerIndex % 2] += projectedScore
                Game.instance.extraSave?.playCard(game.dealerIndex)

                game.updateScoreView(capot)
                val viewModel = Game.instance.extraSave as GameViewModel
                viewModel.getHasTrick().value = true
            }

            Game.instance.extraSave?.viewModelScope?.launch {
                delay(1800)
                val s = ref.get() ?: return@launch
                if (capot) {
                    s.listener?.onPair(s, GameStateFinishDeal(false))
                } else {
                    s.listener?.onPair(s, GameStatePlay(next))
                }
            }
        }
    }
}
