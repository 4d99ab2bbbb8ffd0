/*
 * Runs a two-team card game on top of the shared multiplayer base class, either online from a
 * network session (onSessionInit) or offline from a fresh or saved game (startGame). Per-team
 * arrays are indexed by seat % 2. Card points and declarations build up during a deal, and
 * finishRound turns them into totals and reports whether the target score is reached. onStart then
 * deals the next hand. In online games only Play, Ready and Take events pass queueForSend, and
 * sendEvent turns them into network actions; sendRoundEnd reports the final standings.
 */
package app.jallalor.ai

import android.app.Application
import app.gameboard.coroutines.GamePlayerViewModel
import app.gameboard.coroutines.GameViewModel
import app.jallalor.stateMachine.GameStateDeal
import app.settings.GameSettings
import cards.Card
import cards.PlayerType
import cards.GameSave
import com.velteno.common.network.model.Player
import com.velteno.jallalor.R
import app.ads.AnalyticsLogger
import app.ads.LogLevel
import app.multiplayer.ActionType
import app.multiplayer.ExchangePhase
import app.multiplayer.Game
import app.multiplayer.GameAction as GameEvent
import app.multiplayer.GameState as GameMode
import app.multiplayer.GameConfig
import app.multiplayer.MultiplayerGame as MultiPlayerGame
import app.nav.AppViewModel
import app.session.EventType
import app.session.NetworkService
import kotlin.math.max

class MultiplayerGame : MultiPlayerGame() {

    /**
     * Set equal to turnCount, the seat after pendingIndex, in onStart, onSessionInit and a
     * saved-game restore.
     */
    var dealerIndex: Int = 0
    /**
     * Null until someone takes; while null, updateScoreView shows only totals. onStart clears it.
     */
    var trumpSuit: TrumpSuit? = null
    var lastCard: OrderedCard? = null
    val trickCards: ArrayList<OrderedCard> = ArrayList()
    /**
     * Card points won this deal, per team; finishRound zeroes them.
     */
    var roundPoints: IntArray = intArrayOf(
        0,
        0
    )
        private set
    /**
     * Replaced with a fresh array on every finishRound call, so it holds only the last deal's
     * result.
     */
    var roundScores: IntArray = intArrayOf(
        0,
        0
    )

    /**
     * Declaration points per team, added to roundPoints when judging the contract.
     */
    var declarationPoints: IntArray = intArrayOf(
        0,
        0
    )
        private set

    /**
     * Running game totals, compared against TargetScoreRule.targetScore in finishRound.
     */
    var totalScores: IntArray = intArrayOf(
        0,
        0
    )
        private set
    var announced: BooleanArray = booleanArrayOf(
        false,
        false
    )
        private set
    /**
     * Each entry is one trick of four cards, rotated by addTrick.
     */
    var tricks: ArrayList<ArrayList<OrderedCard>> = ArrayList()
        private set
    /**
     * Filled only from a saved game's points history and cleared only when a restore fails.
     */
    val trickIndices: ArrayList<ArrayList<Int>> = ArrayList()

    var readyToDeal = true
    /**
     * Team holding the contract, -1 before any take; finishRound indexes arrays with it on a
     * failed contract, so it must be 0 or 1 by then.
     */
    var contractTeam = -1
    /**
     * Returns 2 if the player's team leads on totals, -1 if it trails and 1 on a tie; e.g. totals
     * [300, 250] and player 1 (team 1) give -1. sendRoundEnd sends these values as each seat's
     * score.
     */
    fun compareTeamScore(playerIndex: Int): Int {
        val teamIndex = playerIndex % 2
        val otherTeamIndex = (teamIndex + 1) % 2
        if (totalScores[teamIndex] > totalScores[otherTeamIndex]) {
            return 2
        } else if (totalScores[teamIndex] < totalScores[otherTeamIndex]) {
            return -1
        } else
            return 1
    }

    override fun isDisconnectAllowed(index: Int): Boolean {
        // True when at least two other players have a lower score2; e.g. score2 [10, 5, 3, 12]
        // with index 0 counts seats 1 and 2, so it returns true.
        return players.filter { it.score2 < this.players[index].score2 && it.seat != index }.size >=  2

    }

    override fun sendEvent(event: GameEvent, next: ArrayList<Int>, nextDelay: Double) {
        // The base class handles the event first; the network message is built afterwards.
        super.sendEvent(event, next, nextDelay)
        println("DEBUG_MULTI performSendEvent: ${event.describe()}")
        // A Play event must carry at least one card, because the Play branch reads cardIndices[0].
        val cardIndices = ArrayList(event.cards.map { it.sortKey })
        val param: HashMap<String, Any> = hashMapOf(
            "index" to (event.index ?: 0),
            "next" to (next)
        )
        // The delay is sent only when it differs from the default timeout, truncated to whole
        // units (7.9 becomes 7).
        if (nextDelay != GameConfig.defaultAfkTimeout)
            param["nextDelay"] = nextDelay.toInt()
        // Relative seat 0 is the local player, so the acting seat's id goes under "ia" only for
        // the other seats, after conversion to an absolute seat.
        if (event.player != 0) {
            val index = toAbsoluteIndex(event.player)
            param["ia"] = seats[index].id
        }
        when (event.type) {
            ActionType.Play -> {
                val cardIndex = cardIndices[0]
                param["card"] = cardIndex
                AnalyticsLogger.getInstance().log("send play $param", LogLevel.Normal)
                if (GameConfig.debugEnabled) {
                    println("send play ${this.players[event.player].name}")
                }
                Game.instance.sendAction(EventType.Play, param)
            }
            ActionType.Ready -> {
                Game.instance.sendAction(EventType.Ready, param)
                if (GameConfig.debugEnabled) {
                    println("send ready ${this.players[event.player].name}")
                }
            }
            ActionType.Take -> {
                // The chosen suit is sent as event.value under "color".
                param["color"] = event.value
                AnalyticsLogger.getInstance().log("send take $param", LogLevel.Normal)
                if (GameConfig.debugEnabled) {
                    println("send swap ${this.players[event.player].name}")
                }
                Game.instance.sendAction(EventType.Take, param)
            }
            else -> {}
        }
    }

	/**
	 * Only Play, Ready and Take reach the base queue; every other type is logged and dropped.
	 */
	override fun queueForSend(event: GameEvent) {
		if(event.type == ActionType.Play
			|| event.type == ActionType.Ready
			|| event.type == ActionType.Take) {
			println("DEBUG_MULTI sendEvent ${event.describe()}")
			super.queueForSend(event)
		} else {
			println("DEBUG_MULTI sendEvent not sent: ${event.describe()}")
		}
	}

    fun sendRoundEnd() {
		// Offline games (active false) send nothing.
		if(!active) return
        val winners = ArrayList<Int>()
        val tournamentScores = ArrayList<Int>()
        // winners and tournamentScores are indexed by relative seat; each seat gets its team's
        // total.
        for (i in 0 until players.size) {
            winners.add(compareTeamScore(i))
            tournamentScores.add(totalScores[i % 2])
        }
        val scores = ArrayList<HashMap<String, Any>>()
        // In Friendly mode the scores list stays empty, but End is still sent below.
        if (Game.instance.state != GameMode.Friendly) {
            for ((i, seat) in this.seats.withIndex()) {
                // seats are absolute, so each index is mapped to a relative one before reading
                // winners.
                val winning = winners[toRelativeIndex(i)]
                val score: HashMap<String, Any> = hashMapOf(
                    "player_id" to seat.id,
                    "tournament_score" to tournamentScores[toRelativeIndex(i)],
                    "score" to winning
                )
                scores.add(score)
                if (seat.id == this.myself.id) {
					// The local stored score changes by the comparison result and never drops
					// below 0; e.g. score 0 and result -1 give 0.
					AppViewModel.instance.config.value?.score = max(0, seat.score + winners[toRelativeIndex(i)])
                }
            }
        }
        AnalyticsLogger.getInstance().log("send end: $winners", LogLevel.Normal)
        Game.instance.sendAction(EventType.End, hashMapOf("scores" to scores))
    }

    fun finishRound(): Boolean {
		roundScores = intArrayOf(0,0)
        // Each team's card points plus its declarations.
        val pending = (roundPoints[0] + declarationPoints[0]) to (roundPoints[1] + declarationPoints[1])
		val contractTeam = this.contractTeam
		// The contract team must score strictly more; a tie such as (90, 90) counts as a failed
		// contract.
		if (contractTeam == 0 && pending.first > pending.second || contractTeam == 1 && pending.second > pending.first) {
			roundScores[0] = pending.first
			roundScores[1] = pending.second
        } else {
			// On a failed contract each team keeps only its declarations, and the opponents get
			// 162, or 252 if the contract team won no card points. E.g. contractTeam 1,
			// roundPoints[1] 0, declarations [20, 0] give [272, 0].
			roundScores[contractTeam] = declarationPoints[contractTeam]
			roundScores[(contractTeam + 1) % 2] = declarationPoints[(contractTeam + 1) % 2]
            if (roundPoints[contractTeam] == 0) {
				roundScores[(contractTeam + 1) % 2] += 252
            } else {
				roundScores[(contractTeam + 1) % 2] += 162
            }
        }
        // -- save stats --
        GameStats.instance.addStat("TOTAL_SCORE", roundScores[0])


        totalScores[0] += roundScores[0]
        totalScores[1] += roundScores[1]

		// Per-deal state is cleared only after the totals have absorbed it.
		roundPoints[0] = 0
		roundPoints[1] = 0
		announced[0] = false
		announced[1] = false
		declarationPoints[0] = 0
		declarationPoints[1] = 0

		// Play continues while both totals are below the target. With target 500, totals [480,
		// 510] end the game. GAME_WON is recorded only when team 0 strictly leads, so a tie ends
		// the game with no stat.
		if (totalScores[0] < (Game.instance.currentRule as TargetScoreRule).targetScore && totalScores[1] < (Game.instance.currentRule as TargetScoreRule).targetScore)
			return false
		if (totalScores[0] > totalScores[1]) GameStats.instance.addStat("GAME_WON")
		return true
    }

    fun updateScoreView(animated: Boolean) {
        if (trumpSuit == null) {
            (Game.instance.extraSave as GameViewModel).updateTeam1Score(0, 0, totalScores[0], 0)
            (Game.instance.extraSave as GameViewModel).updateTeam2Score(0, 0, totalScores[1], 0)
            return
        }
        // Bonus is +1 or -1 for the leading or trailing team and 0 when not animated. With
        // contractTeam -1 both teams get one. E.g. animated, contractTeam 0, 100 against 62 gives
        // team one +1 and team two 0; a tie gives -1 to each eligible team.
        val teamOneBonus = if (animated && contractTeam != 1) {
            if (roundPoints[0] + declarationPoints[0] > roundPoints[1] + declarationPoints[1]) 1 else -1
        } else 0
        val teamTwoBonus = if (animated && contractTeam != 0) {
            if (roundPoints[0] + declarationPoints[0] < roundPoints[1] + declarationPoints[1]) 1 else -1
        } else 0
        (Game.instance.extraSave as GameViewModel).updateTeam1Score(
            roundPoints[0],
            declarationPoints[0],
            totalScores[0],
            teamOneBonus
        )
        (Game.instance.extraSave as GameViewModel).updateTeam2Score(
            roundPoints[1],
            declarationPoints[1],
            totalScores[1],
            teamTwoBonus
        )
    }

    override fun onStart() {
        // Without players there is nothing to deal.
        if(this.players.isEmpty()) return
        val game = Game.instance
        eventQueue.enter(GameStateDeal())
        GameStats.instance.addStat("NUMBER_DEAL_PLAYED")
        trumpSuit = null
        readyToDeal = true
        // The deal moves one seat around the table; with 4 seats pendingIndex 3 becomes 0 and
        // turnCount 1. Dealing below uses the updated index.
        pendingIndex = (pendingIndex + 1) % seatCount
        turnCount = (pendingIndex + 1) % seatCount
        dealerIndex = turnCount
        trickCards.clear()
        hands = game.deck.deal(seatCount, pendingIndex, 0)
        for (i in 0 until hands.size) {
            // hands and players share the same order, so hand i goes to player i.
            val player = players[i] as GamePlayer
            player.replaceHand(hands[i] as Hand)
            player.bid = 0
            // -1 marks that no suit has been taken this deal.
            player.announcedValue = -1
        }
        // Round views start with zero round points and the current totals.
        checkAutoResume()
        Game.instance.extraSave?.startRound()
        (game.extraSave as GameViewModel).updateTeam1Score(0, 0, totalScores[0], 0)
        (game.extraSave as GameViewModel).updateTeam2Score(0, 0, totalScores[1], 0)
    }

    override fun onPause() {
		// While a game is being resumed, no DealReady is posted.
		if (!resuming)
			handleEvent(GameEvent(ActionType.DealReady))
    }

    override fun onFinish() {
        if (state == ExchangePhase.PlayerReady) {
            // The state is cleared before Ready is handled, so a second call does nothing.
            state = ExchangePhase.None
            handleEvent(GameEvent(ActionType.Ready, 0))
        }
    }

    /**
     * Returns a new, empty instance; callers must use the returned object, not this one.
     */
    override fun reset() : MultiPlayerGame {
        super.reset()
        return MultiplayerGame()
    }

    override fun onSessionInit(
        myself: Player,
        onlinePlayers: ArrayList<Player>,
        dealer: Int,
        master: String,
        gameId: String
    ) {
        this.active = true
        this.gameId = gameId
        val game = Game.instance
        val log = "start- seed: ${game.gameSave.time} - dealer: $dealer - master: $master"
        // Pending log entries are discarded before the new game's start line is written.
        AnalyticsLogger.getInstance().clearPending()
        AnalyticsLogger.getInstance().log(log, LogLevel.Normal)
        seats = onlinePlayers
        this.myself = myself
        masterId = master
        // Only the master seat is host; canContinue depends on this.
        host = (master == myself.id)
        tricks = ArrayList()
        GameStats.instance.addStat("NUMBER_DEAL_PLAYED")
        GameStats.instance.addStat("GAME_PLAYED")
        // seatOffset grows by the number of seats listed before the local id; e.g. own id third in
        // the list adds 2.
        val iterator = onlinePlayers.iterator()
        while (iterator.hasNext() && iterator.next().id != myself.id) {
            seatOffset += 1
        }
        // Any other human seat clears waitingForOthers; if every other seat is AI, it is left as
        // it was.
        for (seat in onlinePlayers) {
            if (!seat.ai && seat.id != myself.id) {
                waitingForOthers = false
                break
            }
        }
        playerIndex = 1
        seatCount = game.currentRule.position
        // The dealer arrives as an absolute seat. Play starts one seat after it, wrapping at 4
        // (dealer 3 gives turnCount 0).
        pendingIndex = toRelativeIndex(dealer)
        turnCount = (pendingIndex + 1) % 4
        dealerIndex = turnCount
        ready = false
        if (!resuming)
            eventQueue.enter(GameStateDeal())
        hands = game.deck.deal(seatCount, pendingIndex, 0)
        var index = 0
        // index is relative: seat 0 is always the local human, and other seats follow their ai
        // flag.
        for (hand in hands) {
            val absoluteIndex = toAbsoluteIndex(index)
            val playerType = if (index == 0) PlayerType.Human
            else if (onlinePlayers[absoluteIndex].ai) PlayerType.AI
            else PlayerType.Human
            val gamePlayer = GamePlayer(index, hands.size, onlinePlayers[absoluteIndex].username, onlinePlayers[absoluteIndex].usernameColor, onlinePlayers[absoluteIndex].picture, onlinePlayers[absoluteIndex].countryCode, onlinePlayers[absoluteIndex].score, playerType, GamePlayerViewModel())
            gamePlayer.replaceHand(hand as Hand)
            players.add(gamePlayer)
            if (NetworkService.instance.isOffline) {
                var label = ""
                if (playerType == PlayerType.AI) label += "- AI -"
                val isMaster = master == onlinePlayers[absoluteIndex].id
            }
            index += 1
        }
    }

    override fun startGame(save: GameSave?) {
        val savedGame = save as? SavedGame
        val game = Game.instance
        tricks = ArrayList()
        // Events queued from an earlier game are dropped before setup.
        eventQueue.queue.clear()
        if (savedGame?.isValid() == true) {
            try {
                // A restore failure anywhere below falls back to a fresh deal, with the deal's
                // points and tricks cleared; the game's totals keep their saved values.
                pendingIndex = savedGame.getDealerIndex()
                turnCount = savedGame.getCurrentPlayer()
                (game.currentRule as TargetScoreRule).targetScore = savedGame.getMaxPoints()
                dealerIndex = turnCount
                totalScores = savedGame.getTeamScore()
                roundPoints = savedGame.getTeamRoundScore()
                announced = savedGame.getTeamRoundMadeTrick()
                declarationPoints = savedGame.getTeamRoundAnnounce()
                for (history in savedGame.getRoundHistory()) {
                    val historyCards: ArrayList<OrderedCard> = ArrayList()
                    for (cardIndex in history) {
                        val card = game.deck.getCard(cardIndex) as OrderedCard
                        historyCards.add(card)
                    }
                    tricks.add(historyCards)
                }
                for (history in savedGame.getPointsHistory()) {
                    val pointHistory = ArrayList<Int>()
                    for (score in history) {
                        pointHistory.add(score)
                    }
                    trickIndices.add(pointHistory)
                }
                // The last player with a take of 0 or more sets the trump, using the take as an
                // index into TrumpSuit.
                trumpSuit = savedGame.getPlayers().lastOrNull { it.getTake() >= 0 }?.let { TrumpSuit.values()[it.getTake()] }
                hands = ArrayList()
                for (player in savedGame.getPlayers()) {
                    val hand = Hand()
                    // Fewer colours than ranks aborts the restore through the catch below.
                    if (player.getHandColor().size < player.getHandValue().size) throw Exception()
                    for (i in 0 until player.getHandValue().size) {
                        val rank = Card.Rank.values()[player.getHandValue()[i]]
                        var color = player.getHandColor()[i]
                        // Colour codes of 10 or more set sortOrder 1 and are reduced by 10; e.g.
                        // 12 becomes suit index 2 with sortOrder 1.
                        val sort = if (color >= 10) 1 else 0
                        if (color >= 10) color -= 10
                        val suit = Card.Suit.values()[color]
                        val card = OrderedCard(suit, rank)
                        card.sortOrder = sort
                        // Restored cards go into discards; an empty discards list in hand 0 later
                        // means a new deal.
                        hand.discards.add(card)
                    }
                    // Heart is used for sorting when no trump is known.
                    hand.sortCards(trumpSuit ?: TrumpSuit.Heart)
                    hands.add(hand)
                }
            } catch (e: Exception) {
                tricks = ArrayList()
                trickIndices.clear()
                roundPoints = intArrayOf(0, 0)
                announced = booleanArrayOf(false, false)
                declarationPoints = intArrayOf(0, 0)
                hands = game.deck.deal(seatCount, pendingIndex, 0)
            }
        } else {
            GameStats.instance.addStat("GAME_PLAYED")
            GameStats.instance.addStat("NUMBER_DEAL_PLAYED")
            playerIndex = 1
            seatCount = game.currentRule.position
            pendingIndex = Game.instance.nextRandom(seatCount)
            turnCount = (pendingIndex + 1) % seatCount
            eventQueue.enter(GameStateDeal())
            hands = game.deck.deal(seatCount, pendingIndex, 0)
        }
        // A copy of the name list lets each AI get a distinct random name; it needs at least as
        // many names as AI seats, because random() on an empty range throws.
        val names = GameSettings.instance.aiNames.toMutableList()
        var index = 0
        for (hand in hands) {
            var playerType =
                if (index == 0) PlayerType.Human
                else PlayerType.AI
            if(DebugConfig.enabled) playerType = PlayerType.AI
			val name: String = if (index == 0) AppViewModel.instance.getApplication<Application>().getString(R.string.ME) else {
				val pick = (0 until names.size).random()
				names[pick].also { names.removeAt(pick) }
			}
            val offlinePlayer = GamePlayer(index, hands.size, name, "", "","", -1, playerType, GamePlayerViewModel())

            // Saved name, score, take and state replace the defaults. A take of 0 or more sets the
            // trump and contractTeam, and the last such seat wins.
            if (savedGame?.isValid() == true) {
                offlinePlayer.name = savedGame.getPlayers()[offlinePlayer.seat].getName()
                offlinePlayer.score2 = savedGame.getPlayers()[offlinePlayer.seat].getScore()
                offlinePlayer.announcedValue = savedGame.getPlayers()[offlinePlayer.seat].getTake()
                offlinePlayer.jallalorState = savedGame.getPlayers()[offlinePlayer.seat].getJallalorCards()
                if (offlinePlayer.announcedValue >= 0) {
                    trumpSuit = TrumpSuit.values()[offlinePlayer.announcedValue]
                    contractTeam = offlinePlayer.seat % 2
                    offlinePlayer.viewModel.bid.value = TrumpSuit.values()[offlinePlayer.announcedValue]
                }
            }
            offlinePlayer.replaceHand(hand as Hand)
            players.add(offlinePlayer)
            index += 1
        }
        if (savedGame?.isValid() == true) {
            // If hand 0 has no cards, the saved deal had ended, so a new one is dealt; otherwise
            // the saved deal resumes.
            if (hands[0].discards.size == 0)
                onStart()
            else
                eventQueue.enter(GameStateDeal())
        } else {
            checkAutoResume()
        }
    }

    fun addTrick(cards: java.util.ArrayList<OrderedCard>, index: Int) {
        val orderedCards = ArrayList<OrderedCard>()
        // Rotates a four-card trick so that cards[0] lands at position index + 1 (mod 4); e.g.
        // index 1 gives cards 2, 3, 0, 1. index must be 0 to 3, and cards must hold four entries.
        val offset = 3 - index
        for (idx in 0 until 4) {
            orderedCards.add(cards[(offset + idx) % 4])
        }
        tricks.add(orderedCards)
    }

    fun canContinue(): Boolean {
        // Offline play, or the host in an online game, may continue.
        return !active || host
    }

    fun broadcastCards(player: GamePlayer, cards: java.util.ArrayList<Card>) {
        // Every player, including the one who played, is told about the cards.
        for (p in players)
            p.onCardsPlayed(player, cards)
    }

    fun sendDealEndReady() {
        // Suppressed while resuming, like onPause.
        if (!resuming)
			handleEvent(GameEvent(ActionType.DealEndReady))
    }
}
