/*
 * Models one seat at a card table: it holds the seat's hand, score and announcement state, and
 * drives its turns through the shared GameController. Seat 0 may have its only legal card played
 * for it automatically. Every other seat gets a PlayerController, which AI turns and trump choices
 * are handed to after a random or jittered delay. Plays and trump decisions go back into the deal
 * as GameAction events (PlayDone, Play, Take), and delayed work runs in coroutines that reach the
 * player only through a WeakReference. receiveDeal sets jallalorState, which announceJallalor then
 * counts down.
 */
package app.jallalor.state

import androidx.lifecycle.o0_2
import app.ads.AnalyticsLogger
import app.jallalor.board.GamePlayerViewModel
import app.common.Preferences
import app.common.Timings
import app.gameboard.CardOrdered
import app.gameboard.Hand
import app.gameboard.Player
import app.gameboard.PlayerType
import app.viewmodel.AppViewModel
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameController
import jallalor.game.GameMode
import com.velteno.jallalor.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GamePlayer
(index: Int, nbPlayers: Int, name: String, nameColor: String, avatar: String,
 country: String, rank: Int, type: PlayerType, viewModel: GamePlayerViewModel) : Player {
    override var index: Int = 0
    val playerCount: Int
    override var name: String = ""
    override var playerType: PlayerType = PlayerType.Human
    override var nameColor: String = ""
    val avatar: String
    val country: String
    val rank: Int
    override var points: Int = 0

    // Written only by setExtraScore; nothing shown here reads it.
    private var extraScore = 0
    val viewModel: GamePlayerViewModel
    override var hand: Hand = PlayerHand()
    // Stays -1 until takeTrump stores a suit choice; passTrumpChoice also stores -1.
    var trumpChoice = -1
    override var isReady = false

    // Goes up once per setPlayerTurn call, so a delayed auto-play can tell whether another turn
    // has started since it was scheduled.
    var turnCount: Int = 0
        private set
    // Holds 2 when the hand has exactly the king and queen of trump, and 0 otherwise;
    // announceJallalor steps it down through 1.
    var jallalorState = 0
    private var firstTurn = true
    private var playerController: PlayerController? = null

    init {
        this.index = index
        this.playerCount = nbPlayers
        this.playerType = type
        this.name = name
        this.nameColor = nameColor
        this.avatar = avatar
        this.country = country
        this.rank = rank
        this.viewModel = viewModel

        // Seat 0 gets no PlayerController, so every playerController?. call on it does nothing. In
        // Friendly mode the controller score is the rank. Otherwise it is 100 when the rank is 0
        // or more, and a negative rank leaves the score unset.
        if (index != 0) {
            playerController = PlayerController(this)

            if (GameController.instance.state == GameMode.Friendly) {
                playerController?.setScore(rank)
            } else if (rank >= 0) {
                playerController?.setScore(100)
            }
        }
    }

    private fun notifyTable() {
        val table = GameController.instance.table

        table?.throwHand(this.index)
    }

    @Suppress("UNCHECKED_CAST")
    fun playCards(cardsPlayed: ArrayList<CardOrdered>) {
        // The cast throws ClassCastException if the deal is not a GameDeal.
        val multiplayerGame = GameController.instance.deal as GameDeal

        viewModel.updateProgress(false, this.index)
        hand.removeCards(cardsPlayed)
        hand.selectedCards = arrayListOf()

        GameController.instance.ruleSet?.showPlayedCards(cardsPlayed, index)

        // While resuming, PlayDone is sent at once so replayed moves are not slowed down.
        // Otherwise it waits a short jittered delay. In both cases broadcastTrick below runs right
        // after, so it runs before the delayed PlayDone.
        if (multiplayerGame.isResuming) {
            GameController.instance.deal.handleEvent(GameAction(ActionType.PlayDone, this.index))
        }
        else {
            GameController.instance.ruleSet?.let {
                o0_2.a(it)?.launch {
                    delay(Timings.jitter(0.15))
                    GameController.instance.deal.handleEvent(
                        GameAction(
                            ActionType.PlayDone,
                            this@GamePlayer.index
                        )
                    )
                }
            }
        }

        multiplayerGame.broadcastTrick(this, cardsPlayed)
    }

    fun notifyPlayer(player: GamePlayer, turn: Int) {
        // A player is never notified about its own move.
        if (this.index != player.index) {
            playerController?.notifyPlayer(player, turn)
        }
    }

    // Unlike receiveDeal, this replaces the hand rather than adding to it, and attaches the new
    // hand to this player.
    fun receiveHand(newHand: PlayerHand) {
        hand = newHand
        hand.attach(this)
        val isOnline = GameController.instance.state.isOnline
    }

    @Suppress("UNCHECKED_CAST")
    fun setPlayerTurn(biddingTime: Double, canAutoPlay: Boolean) {
       viewModel.updateProgress(true, index)
        turnCount++

        if (index == 0) {
            val multiplayerGame = GameController.instance.deal as GameDeal
            val cards = multiplayerGame.cards
            val playableCards = GameController.instance.ruleSet?.playableCards(cards as ArrayList<CardOrdered>)

            // Play automatically when only one card can be played
            if ((playableCards?.size ?: 0) == 1 && Preferences.instance.getAutoPlay()) {
                var delay = 0.25
                if (GameController.instance.deal.isStarted) {
                   delay = 1.0
                }
                val currentTurn = turnCount
                val weakPlayer = WeakReference(this)

                GameController.instance.ruleSet?.let {
                    o0_2.a(it)?.launch {
                        delay((delay * 1000).toLong())

                        weakPlayer.get()?.let { player ->
                            val state = GameController.instance.deal.stateMachine.currentState
                            // The play goes ahead only if no newer turn began during the delay and
                            // the current state would accept a Play action. Otherwise the
                            // scheduled play is dropped.
                            if (player.turnCount == currentTurn && state != null &&
                                state.canHandle(GameAction(ActionType.Play, 0, cards = ArrayList()))) {
                                player.autoPlay(cards)
                            }
                        }
                    }
                }
            }

            firstTurn = false
        }
        else if (playerController != null && playerType == PlayerType.AI && canAutoPlay) {
            val weakPlayer = WeakReference(this)
            val gameController = GameController.instance

            if (gameController.state.isOnline) {
                // Random thinking time, sometimes noticeably longer
                val rand = (140 until 250).random()
                var delay = rand / 100.0
                if ((0..9).random() == 0) {
                    delay += 1.5
                }

                gameController.ruleSet?.let {
                    o0_2.a(it)?.launch {
                        delay((delay * 1000).toLong())

                        weakPlayer.get()?.let { player ->
                            if (player.playerType == PlayerType.AI) {
                                player.controller?.resetTurn()
                            }
                        }
                    }
                }
            }
            else {
                gameController.ruleSet?.let {
                    o0_2.a(it)?.launch {
                        delay(Timings.jitter(0.40))

                        weakPlayer.get()?.let { player ->
                            player.controller?.resetTurn()
                        }
                    }
                }
            }
        }
    }

    fun announceJallalor() {
        // jallalorState counts down from 2: the first announce shows JALLALOR and sets it to 1, the
        // next shows REBELOTE and sets it to 0. At 0, nothing happens.
        if (jallalorState == 2) {
            // When resuming, no label is shown, but the state still steps down so a resumed game
            // ends in the same state.
            if (!GameController.instance.deal.isResuming) {
                viewModel.bidLabel.value = AppViewModel.instance.application.getString(R.string.JALLALOR)
                viewModel.hideMessageAfter(1500)
            }

            jallalorState = 1
        } else if (jallalorState == 1) {
            if (!GameController.instance.deal.isResuming) {
                viewModel.bidLabel.value = AppViewModel.instance.application.getString(R.string.REBELOTE)
                viewModel.hideMessageAfter(1500)
            }

            jallalorState = 0
        }
    }

    fun announceDer() {
        viewModel.bidLabel.value = AppViewModel.instance.application.getString(R.string.DER)
        viewModel.hideMessageAfter(1500)
    }

    fun takeTrump(trumpChoice: Int) {
        viewModel.updateProgress(false, index)
        this.trumpChoice = trumpChoice

        // A trumpChoice of -1, as sent by passTrumpChoice, is passed to the deal unchanged as the
        // Take argument.
        GameController.instance.deal.handleEvent(GameAction(ActionType.Take, this.index, trumpChoice))
    }

    override fun onCardPlayed(player: Player, cards: ArrayList<CardOrdered>) {
        if (player != this) {
            // Only the first card of another player's play is forwarded, together with the deal's
            // full card list. A play by this same player is ignored.
            playerController?.onCardPlayed(
                player as GamePlayer, cards.firstOrNull() as CardOrderedGame,
                (GameController.instance.deal as GameDeal).cards
            )
        }
    }

    override fun updatePlayerType(newType: PlayerType) {
        playerType = newType
    }

    override fun setExtraScore(extraScore: Int) {
        this.extraScore = extraScore
    }

    override fun setTimerProgress(progress: Double) {
        // Progress is scaled by progressDuration; for example, 5.0 over a duration of 10.0 sets
        // 0.5.
        viewModel.progress.value = progress / viewModel.progressDuration
    }

    val controller: PlayerController?
        get() = playerController

    override fun resetTurn() {
    }

    override fun showReaction(reaction: String) {
        viewModel.showReaction(reaction)
    }

    @Suppress("UNCHECKED_CAST")
    fun autoPlay(cards: ArrayList<CardOrderedGame>) {
        val multiplayerGame = GameController.instance.deal as GameDeal
        val dealCards = multiplayerGame.cards as ArrayList<CardOrdered>
        val playableCards = GameController.instance.ruleSet?.playableCards(dealCards) ?: arrayListOf()

        // With no playable cards, nothing is selected and no action is sent.
        if (playableCards.size == 0) {
            return
        }

        // Picks one playable card uniformly at random as the only selection.
        val randomCard = playableCards[(0 until playableCards.size).random()]

        hand.selectedCards = arrayListOf(randomCard)

        if (hand.selectedCards.size == 0) {
            AnalyticsLogger.instance.logAndFlush("BUG: autoplay playing no cards")
            return
        }

        GameController.instance.table?.unselectHandCards(true)

        // The Play action is always sent for seat 0, the only seat whose turn schedules autoPlay
        // here.
        GameController.instance.deal.handleEvent(GameAction(ActionType.Play, 0, cards = hand.selectedCards))
    }

    fun passTrumpChoice() {
        takeTrump(-1)
    }

    fun receiveDeal(newHand: PlayerHand, trump: Suit) {
        // The new cards are added to the current hand; the hand is not replaced. jallalorState is
        // counted again over the whole hand.
        hand.cards.addAll(newHand.cards)
        jallalorState = 0

        // Jallalor is held only with both the king and the queen of trump
        for (card in hand.cards) {
            if (trump.isTrump(card.suit) && (card.rank == CardOrdered.Rank.King || card.rank == CardOrdered.Rank.Queen)) {
                jallalorState++
            }
        }

        // Only a count of exactly 2 arms jallalor. One of the two cards, or any other count, clears
        // it to 0.
        if (jallalorState != 2) {
            jallalorState = 0
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun makeTrumpChoice(isLead: Boolean, drawTime: Double, isOnline: Boolean) {
        // The progress indicator starts for every seat, but only the AI path below makes a choice.
        viewModel.updateProgress(true, index, drawTime)

        val cardDeck = GameController.instance.deck as CardDeck

        // With no turn card, or one that is not a CardOrderedGame, the method stops after starting
        // progress.
        val turnCard = cardDeck.getTurnCard() as? CardOrderedGame ?: return


        // The isOnline argument gates this whole block, and the controller's online state then
        // picks the timing. Seat 0, human seats and calls with isOnline false do nothing more.
        if (index != 0 && playerController != null && playerType == PlayerType.AI && isOnline) {
            if (GameController.instance.state.isOnline) {
                // rand is 6 to 19, giving 0.6 to 1.9 s. One time in ten, 2.0 s is added, for up to
                // 3.9 s.
                val rand = (6 until 20).random()
                var delay = rand / 10.0
                if ((0..9).random() == 0) {
                    delay += 2.0
                }
                // When resuming, the choice is made at once with no delay.
                if (GameController.instance.deal.isResuming) {
                    playerController?.playCard(turnCard, isLead)
                }
                else {
                    val weakPlayer = WeakReference(this)
                    GameController.instance.ruleSet?.let {
                        o0_2.a(it)?.launch {
                            delay((delay * 1000).toLong())

                            weakPlayer.get()?.let { it2 ->
                                if (it2.playerType == PlayerType.AI) {
                                    it2.controller?.playCard(turnCard, isLead)
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Only with debug flags on is the AI hand thrown onto the table before it chooses.
                if (DebugFlags.isEnabled) {
                    notifyTable()
                }

                if (GameController.instance.deal.isResuming) {
                    controller?.playCard(turnCard, isLead)
                }
                else {
                    val weakPlayer = WeakReference(this)
                    GameController.instance.ruleSet?.let {
                        o0_2.a(it)?.launch {
                            // Offline AI always waits a fixed 1000 ms, and unlike the online
                            // branch it does not check the player type again.
                            delay(1000)

                            weakPlayer.get()?.let { it2 ->
                                it2.controller?.playCard(turnCard, isLead)
                            }
                        }
                    }
                }
            }
        }
    }
}
