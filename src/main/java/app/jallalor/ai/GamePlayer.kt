/*
 * A seat at the card table: it keeps the hand, bid, score and announcement state, and passes the
 * seat's moves to Game.instance.deal.handleEvent as GameAction events. Seats other than 0 get a
 * BotPlayer, and for AI-typed seats its decisions are launched after a delay on extraSave's
 * viewModelScope. Each delayed coroutine holds only a WeakReference to the player, so nothing runs
 * once the player is gone. A replay in progress (deal.resuming) skips the delays and the on-screen
 * announcements, so the game state is rebuilt at once.
 */
package app.jallalor.ai

import android.app.Application
import androidx.lifecycle.viewModelScope
import app.ads.AnalyticsLogger
import com.velteno.jallalor.R
import app.multiplayer.Game
import app.multiplayer.GameAction
import app.multiplayer.ActionType
import app.multiplayer.GameState
import app.nav.AppViewModel
import app.gameboard.coroutines.GamePlayerViewModel
import app.settings.GameSettings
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
    /**
     * Set only in the constructor and only for seats other than 0, so seat 0 never has a bot and
     * every view?.call on it does nothing.
     */
    var view: BotPlayer? = null
        private set
    /**
     * Stays 0 unless receiveHand found both trump honours, which sets it to 2. announceJallalor
     * then steps it down.
     */
    var jallalorState = 0
    /**
     * Raised on each setPlayerTurn call. A delayed auto-play compares it with the value it
     * captured, so it only fires for the turn that scheduled it.
     */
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

    override var hand: Hand = app.jallalor.ai.Hand()

    override var bid: Int = 0

    override var nameColor: String

    private var playerName = ""
    override var name: String
        get() = playerName
        set(value) { playerName = value }

    /**
     * Holds the last value passed to takeTrump, which is -1 after a pass.
     */
    var announcedValue = -1
    val nbPlayers: Int
    val avatar: String
    val country: String
    val rank: Int
    val viewModel: GamePlayerViewModel
    // endregion

    constructor(index: Int, nbPlayers: Int, name: String, nameColor: String, avatar: String, country: String, rank: Int, type: PlayerType, viewModel: GamePlayerViewModel) {
        this.seat = index
        this.nbPlayers = nbPlayers
        this.type = type
        this.name = name
        this.nameColor = nameColor
        this.avatar = avatar
        this.country = country
        this.rank = rank
        this.viewModel = viewModel

        // In a Friendly game the rank becomes the bot difficulty. Otherwise any rank of 0 or more
        // forces difficulty 100, and a negative rank leaves BotPlayer's own setting.
        if (seat != 0) {
            view = BotPlayer(this)
            if (Game.instance.state == GameState.Friendly) {
                view?.difficulty = rank
            } else if (rank >= 0) {
                view?.difficulty = 100
            }
        }
     }

    fun playCards(cardsPlayed: ArrayList<Card>) {
        (Game.instance.deal as MultiplayerGame).let {
            viewModel.setProgressRunning(false, seat)
            hand.addCards(cardsPlayed)
            hand.removeCards(ArrayList())
            Game.instance.extraSave?.playCards(cardsPlayed, seat)

            // When resuming, PlayDone is sent at once. Otherwise it is sent 150 ms later, so the
            // broadcast below always goes out before a delayed PlayDone.
            if (it.resuming) {
                Game.instance.deal.handleEvent(GameAction(ActionType.PlayDone, seat))
            } else {
                Game.instance.extraSave?.viewModelScope?.launch {
                    delay(150)
                    Game.instance.deal.handleEvent(GameAction(ActionType.PlayDone, seat))
                }
            }
            it.broadcastCards(this, cardsPlayed)
        }
    }

    fun announceJallalor() {
        // Steps from 2 to 1 (Jallalor), then from 1 to 0 (Rebelote). At 0 nothing happens. When
        // resuming, the state still advances but no message is shown.
        when (jallalorState) {
            2 -> {
                if (!Game.instance.deal.resuming) {
                    // The shown text is read from the application's string resources through
                    // AppViewModel.
                    viewModel.announcement.value = AppViewModel.instance.getApplication<Application>().getString(R.string.JALLALOR)
                    viewModel.hideMessageAfter(1500L)
                }
                jallalorState = 1
            }
            1 -> {
                if (!Game.instance.deal.resuming) {
                    viewModel.announcement.value = AppViewModel.instance.getApplication<Application>().getString(R.string.REBELOTE)
                    viewModel.hideMessageAfter(1500L)
                }
                jallalorState = 0
            }
        }
    }

    /**
     * Unlike announceJallalor, this shows the message even while resuming and changes no state.
     */
    fun announceDer() {
        viewModel.announcement.value = AppViewModel.instance.getApplication<Application>().getString(R.string.DER)
        viewModel.hideMessageAfter(1500L)
    }

    override fun showReaction(reaction: String) {
        viewModel.showReaction(reaction)
    }

    fun notifyOtherPlayer(player: GamePlayer, value: Int) {
        // A player's own bid is never recorded by its own bot.
        if (seat != player.seat) {
            view?.recordBid(player, value)
        }
    }

    override fun changeType(newType: PlayerType) {
        type = newType
    }

    override fun onCardsPlayed(player: Player, cards: ArrayList<Card>) {
        if (player != this) {
            // Only the last card of the list reaches the bot, cast to OrderedCard, together with
            // the cards currently on the trick.
            view?.onCardPlayed(player as GamePlayer, cards.last() as OrderedCard, (Game.instance.deal as MultiplayerGame).trickCards)
        }
    }

    override fun updatePosition(position: Int) {
        this.position = position
    }

    override fun updateTimer(time: Double) {
        // Gives the remaining fraction of the timer, for example 7.5 left of a 15 start gives 0.5.
        viewModel.progress.value = time / viewModel.timerStart
    }

    override fun reset() {}

    /** Takes the other player's identity, with remainingCards as its hand. */
    override fun copyFrom(p: Player, remainingCards: ArrayList<Card>) {
        name = p.name
        nameColor = p.nameColor
        type = p.type
        // The existing hand object is kept and only its discards list is refilled. Seat, score and
        // bid are not copied.
        hand.discards.clear()
        hand.discards.addAll(remainingCards)
    }

    // region Choice, bidding, discards
    fun receiveHand(newHand: Hand, trump: TrumpSuit) {
        // New cards are appended to the discards without clearing them first.
        hand.discards.addAll(newHand.discards)

        // check for pre-jallalor
        jallalorState = 0
        // Each trump King or Queen adds one, so holding both gives exactly 2.
        for (i in hand.discards) {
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

    /**
     * A pass is sent as a Take action with value -1.
     */
    fun setPlayerTurnPass() { takeTrump(-1) }
    fun makeTrumpChoice(choice: Boolean, duration: Double, print: Boolean) {
        viewModel.setProgressRunning(true, seat, duration)

        val card = (Game.instance.deal as MultiplayerGame).lastCard

        // The bot is asked to decide only for an AI seat other than 0 with a bot, a last card and
        // print set. In every other case only the progress timer starts.
        if (card != null && seat != 0 && view != null && type == PlayerType.AI && print) {
            if (Game.instance.state.isOnline()) {
                // The random range 6..19 gives a delay of 0.6 to 1.9 s. One time in ten, 2 s are
                // added, so a draw of 15 waits 1.5 s or 3.5 s.
                var delayTime = (6 until 20).random() / 10.0

                if ((0..9).random() == 0) {
                    delayTime += 2
                }
                if (Game.instance.deal.resuming) {
                    view?.decideTake(card, choice)
                } else {
                    // reference to prevent leak
                    val wr = WeakReference(this)

                    Game.instance.extraSave?.viewModelScope?.launch {
                        delay((delayTime * 1000.0).toLong())
                        (wr.get())?.let {
                            // The type is checked again because changeType may have made the seat
                            // human during the wait.
                            if (it.type == PlayerType.AI) {
                                it.view?.decideTake(card, choice)
                            }
                        }
                    }
                }
            } else {
                // With debug on, the table's throwHand is called for this seat before the offline
                // decision.
                if (DebugConfig.enabled) {
                    notifySeat()
                }

                if (Game.instance.deal.resuming) {
                    view?.decideTake(card, choice)
                } else {
                    // reference to prevent leak
                    val wr = WeakReference(this)

                    Game.instance.extraSave?.viewModelScope?.launch {
                        // Offline play uses a fixed 1 s wait and does not check the type again.
                        delay(1000)
                        (wr.get())?.let {
                            it.view?.decideTake(card, choice)
                        }
                    }
                }
            }
        }
    }

    fun takeTrump(valueTrump: Int) {
        viewModel.setProgressRunning(false, seat)
        announcedValue = valueTrump
        // This stops this seat's progress timer before the Take event is raised.
        Game.instance.deal.handleEvent(GameAction(ActionType.Take, seat, value = valueTrump))
    }

    fun autoPlay(cards: ArrayList<OrderedCard>) {
        (Game.instance.deal as MultiplayerGame).let {
            val trickCards = ArrayList<Card>(it.trickCards)
            val playablesCards: ArrayList<Card> = Game.instance.extraSave?.selectCards(trickCards) ?: arrayListOf()
            // With no playable card, or no extraSave, nothing is played.
            if (playablesCards.size == 0) {
                return
            }
            val randomCard = (0 until playablesCards.size).random()

            // One playable card, picked at random, is removed from the hand. The Play action then
            // carries hand.cards, sent as seat 0.
            hand.removeCards(arrayListOf(playablesCards[randomCard]))
            if (hand.cards.size == 0) {
                AnalyticsLogger.getInstance().logDebug("BUG: autoplay playing no cards")
                return
            }

            // This clears the table's selection of the hand before the Play action is raised.
            Game.instance.table?.deselectHand(true)
            Game.instance.deal.handleEvent(GameAction(ActionType.Play, 0, cards = hand.cards))
        }
    }

    fun setPlayerTurn(amount: Double, check: Boolean) {
        viewModel.setProgressRunning(true, seat)
        // The counter is raised before any auto-play is scheduled, so the captured turnId matches
        // this turn.
        turnCount++
        if (seat == 0) {    // human
            // automatically play card if valid
            val trickCards = (Game.instance.deal as MultiplayerGame).trickCards
            val cards = Game.instance.extraSave?.selectCards(ArrayList<Card>(trickCards))
            // Auto-play is only scheduled when exactly one card is playable and the autoPlay
            // setting is on.
            if (cards?.size == 1 && GameSettings.instance.autoPlay) {
                // The wait is 1 s while the deal is active and 0.25 s otherwise.
                val delayTime = if (Game.instance.deal.active) { 1.0 } else { 0.25 }
                val turnId = turnCount
                val gamePlayer = WeakReference(this)

                Game.instance.extraSave?.viewModelScope?.launch {
                    delay((delayTime * 1000).toLong())
                    (gamePlayer.get())?.let { player ->
                        val current = Game.instance.deal.eventQueue.current
                        // The card is played only if no later turn has started and the current
                        // event still accepts a Play from seat 0.
                        if ((player.turnCount == turnId) && (current?.accepts(GameAction(ActionType.Play, 0, cards = arrayListOf())) == true)) {
                            player.autoPlay(trickCards)
                        }
                    }
                }
            }
            readyToPlay = false
        } else if (view != null && type == PlayerType.AI && check) {
            val gamePlayer = WeakReference(this)
            if (Game.instance.state.isOnline()) {
                // The random range 140..249 gives 1.40 to 2.49 s. One time in ten, 1.5 s are
                // added, so a draw of 200 waits 2.0 s or 3.5 s.
                var ms = (140 until 250).random()
                var delayTime = ms / 100.0

                if ((0..9).random() == 0) { // increase delay for AI
                    delayTime += 1.5
                }

                Game.instance.extraSave?.viewModelScope?.launch {
                    delay((delayTime * 1000.0).toLong())
                    (gamePlayer.get())?.let {
                        if (it.type == PlayerType.AI) {
                            it.view?.playAsLeader()
                        }
                    }
                }
            } else {
                Game.instance.extraSave?.viewModelScope?.launch {
                    // Offline bots lead after a fixed 400 ms, with no type check.
                    delay(400)
                    (gamePlayer.get())?.view?.playAsLeader()
                }
            }
        }
    }

    fun replaceHand(newHand: Hand) {
        this.hand = newHand
        // This binds the new hand back to this player so it refers to its owner.
        this.hand.setPlayer(this)
        Game.instance.state.isOnline()
    }
    private fun notifySeat() {
        Game.instance.table?.throwHand(seat)
    }
    // endregion
}
