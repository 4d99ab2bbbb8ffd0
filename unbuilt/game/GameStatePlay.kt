/*
 * Runs one player's turn in a multiplayer trick-taking game, reading and changing the shared
 * MultiplayerGame held by GameController.instance.deal. On entry it starts the player's turn
 * timer, or activates an AI seat directly; a Play action puts the cards down and records the last
 * one, and a later PlayDone settles the trick through finishTrick. That step sets the trick
 * winner, adds meld points, then either passes the turn or scores the full trick and hands the
 * state machine a new GameStatePlay or GameStateRoundEnd. While resuming, all of this runs at
 * once; otherwise it runs in delayed viewModelScope coroutines.
 */
package game

import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import ads.LogLevel
import app.jallalor.board.GameViewModel
import model.GamePlayer
import app.jallalor.state.MultiplayerGame
import app.jallalor.state.ScoredCard
import model.StatsTracker
import app.gameboard.Card
import app.gameboard.PlayerType
import app.viewmodel.AppViewModel
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameConfig
import jallalor.game.GameController
import jallalor.game.GameState
import com.velteno.jallalor.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.toMillis
import java.lang.ref.WeakReference

class GameStatePlay(private var player: GamePlayer) : GameState() {

    /**
     * Set once a Play is processed, so canHandle rejects a second Play and onExit skips the idle
     * autoplay.
     */
    private var hasPlayed = false
    /**
     * Card that finishTrick settles; also appended to the state name for logging.
     */
    private var lastCard: ScoredCard? = null

    override val name: String
        get() {
            var n = "State: GameStatePlay - ${player.name}"
            lastCard?.let {
                n += " - ${it.label}"
            }
            return n
        }

    override val waitingIds: ArrayList<Int>
        get() = arrayListOf(player.index)

    override fun onEnter() {
        val game = GameController.instance.deal as MultiplayerGame
        // An AI seat is activated directly when the game is ready and not receiving events,
        // without starting a turn timer.
        if (!game.isReceivingEvents && game.isReadyToStart() && player.playerType == PlayerType.AI) {
            setActive(true)
            return
        }
        if (!game.isResuming) {
            // While resuming no timer is started; seat 0 resets the game's idle timer and uses its
            // timeout, other seats use the config timeout.
            if (player.index == 0) {
                game.resetAfkTimer()
                player.setPlayerTurn(game.afkTimeout, game.isReadyToStart())
            } else {
                player.setPlayerTurn(GameConfig.afkTimeout, game.isReadyToStart())
            }
        }
        flushPending()
    }

    override fun onExit() {
        // Leaving seat 0's turn without a Play autoplays for it, through its controller if
        // present, else from the cards on the table.
        if (player.index == 0 && !hasPlayed) {
            val game = GameController.instance.deal as MultiplayerGame
            if (GameConfig.debugEnabled) {
                println("DEBUG_MULTI: afk play autoplay")
            }
            AnalyticsLogger.lazyInstance.log("AFK autoplay", LogLevel.Normal)
            val ctrl = player.controller
            if (ctrl != null) {
                ctrl.autoPlay()
            } else {
                val cards = game.cards
                player.autoPlay(cards)
            }
        }
    }

    /**
     * Only this player's Play or PlayDone is accepted; PlayDone stays accepted after the Play.
     */
    override fun canHandle(event: GameAction): Boolean =
        (event.type == ActionType.Play || event.type == ActionType.PlayDone) &&
                event.playerIndex == player.index &&
                (event.type != ActionType.Play || !hasPlayed)

    override fun processEvent(event: GameAction) {
        if (event.type == ActionType.Play) {
            val game = GameController.instance.deal as MultiplayerGame
            hasPlayed = true
            var label = ""
            for (c in event.cards) {
                label += " - ${c.label}"
            }
            // The last card of the action is the one finishTrick settles; an empty card list makes
            // last() throw.
            lastCard = event.cards.last() as ScoredCard
            if (GameConfig.debugEnabled) {
                println("DEBUGMULTI: receivedPlay $label from ${player.name} current = ${player.name}")
            }
            AnalyticsLogger.lazyInstance.log(
                "receivedPlay$label from ${player.name} current = ${player.name}",
                LogLevel.Normal
            )
            player.playCards(event.cards)
            // The game counts as synced when the local seat 0 played, or an AI played while it is
            // this client's turn.
            game.synced = player.index == 0 || (player.playerType == PlayerType.AI && game.isMyTurn)
        } else if (event.type == ActionType.PlayDone) {
            finishTrick()
        }
    }

    override fun onDisconnect(event: GameAction) {
        // The turn restarts when it is this client's turn and the dropped player is this one, or
        // the action value is 0 and this seat is AI.
        if (GameController.instance.deal.isMyTurn && (player.index == event.playerIndex || (event.value == 0 && player.playerType == PlayerType.AI))) {
            onEnter()
        }
    }

    fun finishTrick() {
        val game = GameController.instance.deal as MultiplayerGame
        val trump = game.trump ?: return
        val c = lastCard ?: return
        val trumpSuit = trump.toCardSuit()
        // The first card on the table is the led card; a card can win only by following its suit
        // or playing trump.
        val otherCard = if (game.cards.size > 0) game.cards.first() else null
        // The played card takes the trick only if no card on the table beats it
        if (otherCard != null && (c.suit == otherCard.suit || c.suit == trumpSuit)) {
            var won = true
            for (i in 0 until game.cards.size) {
                // The card loses to any same-suit card with a higher trump-aware value, or to a
                // trump when it is not trump itself. Example: spades led, hearts trump, a heart 7
                // beats every spade on the table.
                if (c.suit == game.cards[i].suit && c.getValue(trump) < game.cards[i].getValue(trump) ||
                    c.suit != game.cards[i].suit && game.cards[i].suit == trumpSuit
                ) {
                    won = false
                }
            }
            if (won) {
                game.currentPlayer = player.index
            }
        } else if (game.cards.isEmpty()) {
            // On an empty table the leader, stored in roundNumber, is the current winner.
            game.currentPlayer = game.roundNumber
        }
        game.cards.add(c)
        if (c.suit == trumpSuit &&
            (c.rank == Card.Rank.Queen || c.rank == Card.Rank.King) &&
            player.jallalorState > 0
        ) {
            player.announceJallalor()
            // jallalorState reaching 0 means both Queen and King were announced, so the team earns
            // the 20 meld points once.
            if (player.jallalorState == 0) {
                game.meldPoints[player.index % 2] += 20
            }
        }
        // The delayed coroutines reach this state only through this weak reference and skip their
        // work if it has been collected.
        val ref = WeakReference(this)
        // An incomplete trick passes the turn at once while resuming, else after a 0.1 second
        // delay.
        if (game.cards.size < game.seatCount) {
            if (game.isResuming) {
                passTurn()
            } else {
                GameController.instance.ruleSet?.viewModelScope?.launch {
                    delay(0.1.toMillis())
                    ref.get()?.passTurn()
                }
            }
        } else {
            game.addTrick(game.cards, game.roundNumber)
            // The trick winner leads the next trick.
            game.roundNumber = game.currentPlayer
            val nextPlayer = game.playerModels[game.roundNumber] as GamePlayer
            val roundEnded = nextPlayer.hand.cards.isEmpty()
            var pts = ScoredCard.sumPoints(game.cards, trump)
            // Marks the winning team as having taken a trick; a team still unmarked at round end
            // took none.
            game.announced[game.currentPlayer % 2] = true
            if (roundEnded) {
                // The last trick adds 10; a capot adds 90 more, so a team taking every trick gets
                // the table points plus 100 on the last trick.
                pts += 10
                if (!game.isResuming) {
                    (game.playerModels[game.currentPlayer] as GamePlayer).announceDer()
                }
                // Capot: one team took every trick of the round
                if (!game.announced[0] || !game.announced[1]) {
                    if (!game.isResuming) {
                        GameController.instance.ruleSet?.message?.value =
                            AppViewModel.instance.context.getString(R.string.CAPOT)
                    }
                    pts += 90
                    // The capot count and the coroutine clearing the message both run only when
                    // team 1 took no trick.
                    if (!game.isResuming && !game.announced[1]) {
                        StatsTracker.instance.count("NUMBER_CAPOT")
                        GameController.instance.ruleSet?.viewModelScope?.launch {
                            delay(2000)
                            GameController.instance.ruleSet?.message?.value = null
                        }
                    }
                }
            }
            // Points were already summed, so the table can be cleared before they are applied.
            game.cards.clear()
            if (game.isResuming) {
                game.roundPoints[game.currentPlayer % 2] += pts
                GameController.instance.ruleSet?.updateScore(game.currentPlayer)
                game.updateScoreboard(roundEnded)
                (GameController.instance.ruleSet as GameViewModel).hasPlayedCards.setValue(true)
                if (roundEnded) {
                    stateMachine?.onResult(this, GameStateRoundEnd(false))
                } else {
                    stateMachine?.onResult(this, GameStatePlay(nextPlayer))
                }
            } else {
                // Points land after 1.5 seconds and the next state after 1.8 seconds, so the score
                // is updated before the transition; finishRound is called only on this path.
                GameController.instance.ruleSet?.viewModelScope?.launch {
                    delay(1.5.toMillis())
                    if (ref.get() != null) {
                        game.roundPoints[game.currentPlayer % 2] += pts
                        GameController.instance.ruleSet?.updateScore(game.currentPlayer)
                        game.finishRound()
                        game.updateScoreboard(roundEnded)
                        (GameController.instance.ruleSet as GameViewModel).hasPlayedCards.setValue(true)
                    }
                }
                GameController.instance.ruleSet?.viewModelScope?.launch {
                    delay(1.8.toMillis())
                    val state = ref.get()
                    if (state != null) {
                        if (roundEnded) {
                            state.stateMachine?.onResult(state, GameStateRoundEnd(false))
                        } else {
                            state.stateMachine?.onResult(state, GameStatePlay(nextPlayer))
                        }
                    }
                }
            }
        }
    }

    private fun passTurn() {
        val game = GameController.instance.deal as MultiplayerGame
        // Seats wrap around, so seat 3 of 4 passes to seat 0.
        game.roundNumber = (game.roundNumber + 1) % game.seatCount
        stateMachine?.onResult(this, GameStatePlay(game.playerModels[game.roundNumber] as GamePlayer))
    }
}
