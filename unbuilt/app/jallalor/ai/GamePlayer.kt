package app.jallalor.ai

import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import app.jallalor.R
import app.multiplayer.Game
import app.multiplayer.GameAction
import app.multiplayer.ActionType
import app.multiplayer.GameMode
import app.nav.AppViewModel
import app.gameboard.coroutines.GameViewModel
import app.utils.Settings
import app.utils.secondsToMillis
import cards.Card
import cards.Hand
import cards.Player
import cards.PlayerType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

class GamePlayer : Player {

    // region Properties
    override var seat: Int = 0
    override var type = PlayerType.Human
    var view: AiView? = null
        private set
    var jallalorState = 0
    var turnCount = 0
        private set

    private var active = false
    override var isActive: Boolean
        get() = active
        set(value) { active = value }

    private var score = 0
    override var score2: Int
        get() = score
        set(value) { score = value }

    private var position = 0

    private var readyToPlay = true

    override var hand: Hand = GameHand()

    override var nameColor: String

    private var playerName = ""
    override var name: String
        get() = playerName
        set(value) { playerName = value }

    var announcedValue = -1
    val nbPlayers: Int
    val avatar: String
    val country: String
    val rank: Int
    val viewModel: GameViewModel
    // endregion

    constructor(index: Int, nbPlayers: Int, name: String, nameColor: String, avatar: String, country: String, rank: Int, type: PlayerType, viewModel: GameViewModel) {
        this.seat = index
        this.nbPlayers = nbPlayers
        this.type = type
        this.name = name
        this.nameColor = nameColor
        this.avatar = avatar
        this.country = country
        this.rank = rank
        this.viewModel = viewModel

        // Seat 0 is the local human and gets no AiView. Friendly mode shows the real rank. Other
        // modes show 100 for any non-negative rank and leave a negative rank unset.
        if (seat != 0) {
            view = AiView(this)
            if (Game.instance.mode == GameMode.Friendly) {
                view?.setRank(rank)
            } else if (rank >= 0) {
                view?.setRank(100)
            }
        }
     }

    fun playCards(cardsPlayed: ArrayList<Card>) {
        (Game.instance.game as GameDeal).let {
            viewModel.setDelayed(false, seat)
            hand.addCards(cardsPlayed)
            hand.removeCards(ArrayList())
            Game.instance.viewModel?.playCards(cardsPlayed, seat)

            // When resuming, PlayDone fires at once, before addPlayedCards. Otherwise it fires
            // 0.15 s later, after addPlayedCards has run.
            if (it.resuming) {
                Game.instance.game.handleEvent(GameAction(ActionType.PlayDone, seat))
            } else {
                Game.instance.viewModel?.viewModelScope?.launch {
                    delay(secondsToMillis(0.15))
                    Game.instance.game.handleEvent(GameAction(ActionType.PlayDone, seat))
                }
            }
            it.addPlayedCards(this, cardsPlayed)
        }
    }

    fun announceJallalor() {
        // Steps from 2 to 1 (Jallalor), then from 1 to 0 (Rebelote). At 0 nothing happens. When
        // resuming, the state still advances but no message is shown.
        when (jallalorState) {
            2 -> {
                if (!Game.instance.game.resuming) {
                    viewModel.message.value = AppViewModel.instance.context.getString(R.string.JALLALOR)
                    viewModel.showMessage(1500L)
                }
                jallalorState = 1
            }
            1 -> {
                if (!Game.instance.game.resuming) {
                    viewModel.message.value = AppViewModel.instance.context.getString(R.string.REBELOTE)
                    viewModel.showMessage(1500L)
                }
                jallalorState = 0
            }
        }
    }

    fun announceDer() {
        viewModel.message.value = AppViewModel.instance.context.getString(R.string.DER)
        viewModel.showMessage(1500L)
    }

    override fun showReaction(reaction: String) {
        viewModel.showReaction(reaction)
    }

    fun notifyOtherPlayer(player: GamePlayer, value: Int) {
        // A player is never notified of its own action.
        if (seat != player.seat) {
            view?.onPlayerAction(player, value)
        }
    }

    override fun changeType(newType: PlayerType) {
        type = newType
    }

    override fun onCardsPlayed(player: Player, cards: ArrayList<Card>) {
        if (player != this) {
            // Only another player's cards are forwarded, and only the last card of the list. The
            // list must not be empty.
            view?.onCardPlayed(player as GamePlayer, cards.last() as CardOrderedGame, (Game.instance.game as GameDeal).trickCards)
        }
    }

    override fun updatePosition(position: Int) {
        this.position = position
    }

    override fun updateTimer(time: Double) {
        // Progress is the fraction of the turn duration, e.g. 5 of 10 s gives 0.5.
        viewModel.progress.value = time / viewModel.duration
    }

    override fun reset() {}

    // region Choice, bidding, discards
    fun receiveHand(newHand: GameHand, trump: TrumpSuit) {
        hand.cards.addAll(newHand.cards)

        // check for pre-jallalor
        jallalorState = 0
        // Counts the trump King and Queen across the whole hand, including cards held before this
        // call.
        for (i in hand.cards) {
            if (trump.matches(i.suit) && (i.rank == Card.Rank.King || i.rank == Card.Rank.Queen)) {
                jallalorState++
            }
        }
        // Jallalor is armed only when both trump King and Queen are held. A lone one counts as
        // nothing.
        if (jallalorState != 2) {
            jallalorState = 0
        }
    }

    fun setPlayerTurnPass() { takeTrump(-1) }
    fun makeTrumpChoice(choice: Boolean, duration: Double, print: Boolean) {
        viewModel.setDelayed(true, seat, duration)

        val card = (Game.instance.deck as CardDeck).card as? CardOrderedGame

        // The choice is shown only for an AI seat with a view, when print is set and a current
        // card exists.
        if (card != null && seat != 0 && view != null && type == PlayerType.AI && print) {
            if (Game.instance.mode.isReady()) {
                // Gives 0.6 to 1.9 s. One time in ten, 2 s is added, so the delay can reach 3.9 s.
                var delayTime = (6 until 20).random() / 10.0

                if ((0..9).random() == 0) {
                    delayTime += 2
                }
                if (Game.instance.game.resuming) {
                    view?.playChoice(card, choice)
                } else {
                    // reference to prevent leak
                    val wr = WeakReference(this)

                    Game.instance.viewModel?.viewModelScope?.launch {
                        delay((delayTime * 1000.0).toLong())
                        (wr.get())?.let {
                            // The player may have changed type during the delay, so the choice is
                            // applied only if it is still AI-controlled.
                            if (it.type == PlayerType.AI) {
                                it.view?.playChoice(card, choice)
                            }
                        }
                    }
                }
            } else {
                if (isSeatNotificationEnabled()) {
                    notifySeat()
                }

                if (Game.instance.game.resuming) {
                    view?.playChoice(card, choice)
                } else {
                    // reference to prevent leak
                    val wr = WeakReference(this)

                    Game.instance.viewModel?.viewModelScope?.launch {
                        delay(1000)
                        (wr.get())?.let {
                            it.view?.playChoice(card, choice)
                        }
                    }
                }
            }
        }
    }

    fun takeTrump(valueTrump: Int) {
        viewModel.setDelayed(false, seat)
        // The bid value is stored before the Take event is dispatched. A pass is sent as -1.
        announcedValue = valueTrump
        Game.instance.game.handleEvent(GameAction(ActionType.Take, seat, value = valueTrump))
    }

    fun autoPlay(cards: ArrayList<CardOrderedGame>) {
        (Game.instance.game as GameDeal).let {
            val trickCards = it.trickCards as ArrayList<Card>
            val playablesCards: ArrayList<Card> = Game.instance.viewModel?.selectCards(trickCards) ?: arrayListOf()
            // With no playable card, the turn is left untouched.
            if (playablesCards.size == 0) {
                return
            }
            // Picks one playable card uniformly at random.
            val randomCard = (0 until playablesCards.size).random()

            hand.removeCards(arrayListOf(playablesCards[randomCard]))
            // If the removal left no selected card, the failure is logged and no Play is sent.
            if (hand.selectedCards.size == 0) {
                AnalyticsLogger.instance.logDebug("BUG: autoplay playing no cards")
                return
            }

            Game.instance.table?.setTurn(true)
            // Sent as seat 0 because only the local human auto-plays.
            Game.instance.game.handleEvent(GameAction(ActionType.Play, 0, cards = hand.selectedCards))
        }
    }

    fun setPlayerTurn(amount: Double, check: Boolean) {
        viewModel.setDelayed(true, seat)
        turnCount++
        if (seat == 0) {    // human
            // automatically play card if valid
            val trickCards = (Game.instance.game as GameDeal).trickCards
            val cards = Game.instance.viewModel?.selectCards(trickCards as ArrayList<Card>)
            if (cards?.size == 1 && Settings.instance.autoPlay) {
                val delayTime = if (Game.instance.game.active) { 1.0 } else { 0.25 }
                // The turn number is captured so that a delayed auto-play is dropped once a newer
                // turn has started. It also only fires if the current bid still accepts a Play
                // from seat 0.
                val turnId = turnCount
                val gamePlayer = WeakReference(this)

                Game.instance.viewModel?.viewModelScope?.launch {
                    delay((delayTime * 1000).toLong())
                    (gamePlayer.get())?.let { player ->
                        val current = Game.instance.game.bidding.current
                        if ((player.turnCount == turnId) && (current?.canBid(GameAction(ActionType.Play, seat = 0, cards = arrayListOf())) == true)) {
                            player.autoPlay(trickCards)
                        }
                    }
                }
            }
            readyToPlay = false
        } else if (view != null && type == PlayerType.AI && check) {
            val gamePlayer = WeakReference(this)
            if (Game.instance.mode.isReady()) {
                // Gives 1.40 to 2.49 s. One time in ten, 1.5 s is added, so the delay can reach
                // 3.99 s.
                var ms = (140 until 250).random()
                var delayTime = ms / 100.0

                if ((0..9).random() == 0) { // increase delay for AI
                    delayTime += 1.5
                }

                Game.instance.viewModel?.viewModelScope?.launch {
                    delay((delayTime * 1000.0).toLong())
                    (gamePlayer.get())?.let {
                        if (it.type == PlayerType.AI) {
                            it.view?.onTurnReady()
                        }
                    }
                }
            } else {
                Game.instance.viewModel?.viewModelScope?.launch {
                    delay(secondsToMillis(0.4))
                    (gamePlayer.get())?.view?.onTurnReady()
                }
            }
        }
    }

    fun replaceHand(newHand: GameHand) {
        this.hand = newHand
        this.hand.owner = this
        Game.instance.mode.isReady()
    }
    private fun notifySeat() {
        Game.instance.table?.notifySeat(seat)
    }
    // endregion
}
