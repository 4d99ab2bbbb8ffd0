/*
 * Runs a two-team card game session in which each player's team is their seat index modulo 2, and
 * per-team arrays hold trick points, meld points and running totals. An online game starts through
 * onJoin, which rotates the server's player list so the local player sits at seat 0. A saved or
 * fresh offline game starts through loadFromSave, and onSetup deals each later round to the
 * existing player models. Outgoing actions pass the type filter in queueForSending before
 * queueEvent turns them into parameter maps for GameController.sendAction. At the end of a round,
 * settleRound folds the round into the totals, updateScoreboard pushes the numbers to the
 * GameViewModel rule set, and sendRoundEnd reports per-player results.
 */
package app.jallalor.state

import app.ads.AnalyticsLogger
import app.ads.LogLevel
import app.jallalor.board.GamePlayerViewModel
import app.jallalor.board.GameViewModel
import app.gameboard.Card
import app.gameboard.GameSave
import app.gameboard.PlayerType
import app.network.AccountRepository
import app.network.EventType
import app.viewmodel.AppViewModel
import jallalor.game.ActionType
import jallalor.game.GameAction
import jallalor.game.GameConfig
import jallalor.game.GameController
import jallalor.game.GameMode
import jallalor.game.GameSession
import jallalor.game.SessionState
import com.velteno.jallalor.R
import com.velteno.common.network.model.Player
import game.NewDealEvent
import prefs.Preferences

class MultiplayerGame : GameSession() {
    val cards: ArrayList<ScoredCard> = ArrayList<ScoredCard>()
    var currentPlayer: Int = 0
    var trump: TrumpSuit? = null
    var currentCard: ScoredCard? = null
    var roundScores: IntArray = intArrayOf(0, 0)
    /**
     * Stays -1 until a trump choice read from a save sets it to the taker's seat parity;
     * settleRound indexes the score arrays with it, so it must be 0 or 1 by then.
     */
    var declarerTeam: Int = -1
    var newRound: Boolean = true

    /**
     * Index 0 belongs to the even seats and index 1 to the odd seats; loadFromSave replaces these
     * arrays with the save's own arrays rather than copying into them.
     */
    var roundPoints: IntArray = intArrayOf(0, 0)
        private set
    var meldPoints: IntArray = intArrayOf(0, 0)
        private set
    var totalScores: IntArray = intArrayOf(0, 0)
        private set
    var announced: BooleanArray = booleanArrayOf(false, false)
        private set
    /**
     * Each inner list holds one trick of four cards in the order addTrick produces; loadFromSave
     * rebuilds it from the save's roundHistory card indexes.
     */
    var tricks: ArrayList<ArrayList<ScoredCard>> = ArrayList<ArrayList<ScoredCard>>()
        private set
    /**
     * Filled from the save's pointsHistory and emptied only when a restore fails, so repeated
     * loads into the same instance append.
     */
    val trickIndexes: ArrayList<ArrayList<Int>> = ArrayList()

    /**
     * Returns 2 when the player's team leads on totalScores, -1 when it trails, and 1 on a tie.
     * Example: totals [620, 480] and playerIndex 3 give team 1, and 480 < 620 returns -1.
     * sendRoundEnd reports these values as each player's score change.
     */
    fun compareTeamTotal(playerIndex: Int): Int {
        val team = playerIndex % 2
        val otherTeam = (team + 1) % 2
        val t1 = totalScores[team]
        val t2 = totalScores[otherTeam]
        if (t1 > t2) {
            return 2
        } else if (t1 < t2) {
            return -1
        }
        return 1
    }

    /**
     * Returns true when at least two other players have strictly fewer points than the player at
     * index, so ties do not count. Example: points [30, 10, 10, 50] at index 0 count two lower
     * players, which returns true.
     */
    override fun isDisconnected(index: Int): Boolean {
        val p1Score: Int = playerModels[index].points
        var playersWithLowerScore = 0

        for (p in playerModels) {
            if (p.points < p1Score && p.index != index) {
                playersWithLowerScore++
            }
        }
        return playersWithLowerScore >= 2
    }

    /**
     * After the base class has queued the action, builds the server payload. It always holds index
     * (0 when the event has none) and next, holds nextDelay only when the delay differs from the
     * AFK timeout, and holds ia only for non-local seats. Only Play, Ready and Take produce a
     * sendAction call.
     */
    override fun queueEvent(event: GameAction, next: ArrayList<Int>, delay: Double) {
        super.queueEvent(event, next, delay)
        println("DEBUG_MULTI performSendEvent: " + event.describe())
        // A Play event must carry at least one card, because only the first id is sent.
        val playedCards = ArrayList<Int>()
        for (c in event.cards) {
            playedCards.add(c.id)
        }
        val params: HashMap<String, Any> = hashMapOf<String, Any>(
            Pair(
                "index",
                event.index ?: 0
            ),
            Pair("next", next)
        )
        if (delay != GameConfig.afkTimeout) {
            // The delay is divided by 1000 and truncated, so 4500.0 is sent as 4.
            params["nextDelay"] = (delay / 1000.0).toInt()
        }
        if (event.playerIndex != 0) {
            // Seat 0 is the local player, so seat 0 needs no id; rotateSeat maps any other local
            // seat to its position in players.
            val seat = rotateSeat(event.playerIndex)
            params["ia"] = players[seat].id
        }
        if (event.type === ActionType.Play) {
            val cardId = playedCards[0]
            params["card"] = cardId
            AnalyticsLogger.getInstance().log("send play $params", LogLevel.Normal)
            if (GameConfig.isDebugEnabled) {
                println("send play ${playerModels.get(event.playerIndex).name}")
            }
            GameController.getInstance().sendAction(EventType.Play, params)
            return
        }
        if (event.type === ActionType.Ready) {
            GameController.getInstance().sendAction(EventType.Ready, params)
            if (GameConfig.isDebugEnabled) {
                println("send ready ${playerModels.get(event.playerIndex).name}")
            }
            return
        }
        if (event.type === ActionType.Take) {
            // Take carries the chosen colour from event.value in addition to the common fields.
            params["color"] = event.value
            AnalyticsLogger.getInstance().log("send take $params", LogLevel.Normal)
            if (GameConfig.isDebugEnabled) {
                println("send swap ${playerModels.get(event.playerIndex).name}")
            }
            GameController.getInstance().sendAction(EventType.Take, params)
        }
    }

    /**
     * Only Play, Ready and Take reach the base queue; every other type is logged and dropped here.
     */
    override fun queueForSending(event: GameAction) {
        if (event.type !== ActionType.Play && event.type !== ActionType.Ready && event.type !== ActionType.Take) {
            println("DEBUG_MULTI sendEvent not sent: " + event.describe())
            return
        }
        println("DEBUG_MULTI sendEvent " + event.describe())
        super.queueForSending(event)
    }

    /**
     * Does nothing before the session has started. It first builds a list per local seat of
     * compareTeamTotal results and the team totals, then maps each server-ordered player through
     * toRawSeat. In Friendly mode the End action carries an empty scores list.
     */
    fun sendRoundEnd() {
        if (!isStarted) {
            return
        }
        val scores = ArrayList<Int>()
        val totalScores = ArrayList<Int>()
        var i = 0
        val count = playerModels.size
        while (i < count) {
            scores.add(compareTeamTotal(i))
            // The this@ label is needed because the local list of the same name shadows the
            // property.
            totalScores.add(this@MultiplayerGame.totalScores[i % 2])
            i++
        }
        val playerScores = ArrayList<HashMap<String, Any>>()
        if (GameController.getInstance().state !== GameMode.Friendly) {
            var index = 0
            for (p in players) {
                // toRawSeat turns the position in players into the local seat that the score lists
                // are indexed by, mirroring the rotateSeat lookup used in onJoin.
                val score = scores[toRawSeat(index)]
                val tournamentScore = totalScores[toRawSeat(index)]
                val item = hashMapOf<String, Any>(
                    Pair("player_id", p.id),
                    Pair("tournament_score", tournamentScore)
                )
                item["score"] = score
                playerScores.add(item)
                if (p.id == myself.id) {
                    val currentScore = p.score
                    // The local score is clamped at zero. Example: a score of 3 with result -1
                    // becomes 2, and a score of 0 with -1 stays 0.
                    val newScore = Math.max(0, currentScore + scores[toRawSeat(index)])
                    AppViewModel.instance.playerState.value?.score = newScore
                }
                index++
            }
        }
        AnalyticsLogger.getInstance().log("send end: $scores", LogLevel.Normal)
        GameController.getInstance()
            .sendAction(EventType.End, hashMapOf(Pair("scores", playerScores)))
    }

    /**
     * Sums trick and meld points per team. If the declarer team strictly beats the other team,
     * both teams keep their sums. Otherwise each team keeps only its melds, and the opponents also
     * get 252 when the declarer took no trick points, or 162 when it took some; a tie counts as a
     * loss for the declarer. Example: round [40, 122], meld [20, 0], declarer 0 gives 60 vs 122,
     * so the result is [20, 162]. Returns true once either total reaches the ScoreGameRule target,
     * which requires that rule to be current.
     */
    fun settleRound(): Boolean {
        val team1Score: Int
        val team2Score: Int

        roundScores = intArrayOf(0, 0)
        team1Score = roundPoints[0] + meldPoints[0]
        team2Score = roundPoints[1] + meldPoints[1]
        if (declarerTeam == 0 && team1Score > team2Score
            || declarerTeam == 1 && team2Score > team1Score
        ) {
            roundScores[0] = team1Score
            roundScores[1] = team2Score
        } else {
            roundScores[declarerTeam] = meldPoints[declarerTeam]
            roundScores[(declarerTeam + 1) % 2] = meldPoints[(declarerTeam + 1) % 2]

            if (roundPoints[declarerTeam] == 0) {
                roundScores[(declarerTeam + 1) % 2] += 252
            } else {
                roundScores[(declarerTeam + 1) % 2] += 162
            }
        }
        // Only team 0's round score is recorded.
        GameStats.getInstance().putInt("TOTAL_SCORE", roundScores[0])

        totalScores[0] += roundScores[0]
        totalScores[1] += roundScores[1]

        // The round state is cleared only after it has been added to the totals; the totals carry
        // over to the next round.
        roundPoints[0] = 0
        roundPoints[1] = 0
        announced[0] = false
        announced[1] = false
        meldPoints[0] = 0
        meldPoints[1] = 0
        return totalScores[0] >= (GameController.getInstance()
            .getCurrentRule() as ScoreGameRule).targetScore || totalScores[1] >= (GameController.getInstance()
            .getCurrentRule() as ScoreGameRule).targetScore
    }

    /**
     * Before a trump is chosen, shows only the totals, with round, meld and result at zero.
     */
    fun updateScoreboard(isUndoing: Boolean) {
        if (trump == null) {
            (GameController.getInstance().getRuleSet() as GameViewModel)
                .updateTeamOneScore(0, 0, totalScores[0], 0)
            (GameController.getInstance().getRuleSet() as GameViewModel)
                .updateTeamTwoScore(0, 0, totalScores[1], 0)
            return
        }
        // 1 marks the leading team, -1 the trailing one, 0 when no result is shown
        val teamOneResult =
            if (isUndoing && declarerTeam != 1) {
                if (roundPoints[0] + meldPoints[0] > roundPoints[1] + meldPoints[1]) 1 else -1
            } else 0

        val teamTwoResult =
            if (isUndoing && declarerTeam != 0) {
                if (roundPoints[0] + meldPoints[0] < roundPoints[1] + meldPoints[1]) 1 else -1
            } else 0

        (GameController.getInstance().getRuleSet() as GameViewModel)
            .updateTeamOneScore(roundPoints[0], meldPoints[0], totalScores[0], teamOneResult)
        (GameController.getInstance().getRuleSet() as GameViewModel)
            .updateTeamTwoScore(roundPoints[1], meldPoints[1], totalScores[1], teamTwoResult)
    }

    /**
     * Starts a new deal, but only if player models exist. It moves the dealer one seat on and
     * roundNumber to the seat after that, so with 4 seats a dealer of 3 becomes 0 and roundNumber
     * becomes 1. It then deals fresh hands into the existing models and resets the display to
     * totals only.
     */
    override fun onSetup() {
        if (playerModels.isEmpty()) {
            return
        }
        val controller = GameController.getInstance()
        gameState.enqueue(NewDealEvent())
        GameStats.getInstance().increment("NUMBER_DEAL_PLAYED")
        trump = null
        newRound = true
        lastTurnIndex = (lastTurnIndex + 1) % seatCount
        roundNumber = (lastTurnIndex + 1) % seatCount
        currentPlayer = firstPlayer()
        cards.clear()
        playerSlots = controller.getDeck().deal(seatCount, lastTurnIndex, 0)
        var i = 0
        val count = playerSlots.size
        while (i < count) {
            val player = playerModels.get(i)
            (player as GamePlayer).receiveHand(playerSlots.get(i) as PlayerHand)
            player.extraScore = 0
            i++
        }
        startRound()
        GameController.getInstance().getRuleSet()?.onCardsDealt()
        (controller.getRuleSet() as GameViewModel)
            .updateTeamOneScore(0, 0, totalScores[0], 0)
        (controller.getRuleSet() as GameViewModel)
            .updateTeamTwoScore(0, 0, totalScores[1], 0)
    }

    override fun onTeardown() {
        if (!isResuming) {
            // This is skipped while resuming, so a restored session does not announce that a deal
            // is ready again.
            handleEvent(GameAction(ActionType.DealReady))
        }
    }

    override fun onReset() {
        // Only acts from PlayerReady. The state is cleared first so the Ready action for seat 0 is
        // handled from None.
        if (state === SessionState.PlayerReady) {
            state = SessionState.None
            handleEvent(GameAction(ActionType.Ready, 0))
        }
    }

    /**
     * Returns a new empty session rather than this one, so callers must switch to the returned
     * object.
     */
    override fun reset(): GameSession {
        super.reset()
        return MultiplayerGame()
    }

    /**
     * Sets up an online game from the server's player list, seating the local player at 0 and
     * building one GamePlayer per dealt hand.
     */
    override fun onJoin(
        myself: Player,
        onlinePlayers: ArrayList<Player>,
        dealerIndex: Int,
        master: String,
        gameId: String
    ) {
        started = true
        lastMessage = gameId
        val message = "start- seed: " + GameController.getInstance().getRandom().getSeed() +
                " - dealer: " + dealerIndex + " - master: " + master
        AnalyticsLogger.getInstance().clearPending()
        AnalyticsLogger.getInstance().log(message, LogLevel.Normal)

        val controller = GameController.getInstance()

        players = onlinePlayers
        this.myself = myself
        currentPlayerId = master
        myTurn = master == myself.id
        tricks = ArrayList<ArrayList<ScoredCard>>()
        GameStats.getInstance().increment("NUMBER_DEAL_PLAYED")
        GameStats.getInstance().increment("GAME_PLAYED")

        // seatOffset grows by the number of players listed before the local player; it reaches the
        // list size if the local player is absent, and it starts from its current value rather
        // than zero.
        for (p in onlinePlayers) {

            if (p.id == myself.id) {
                break
            }
            seatOffset += 1
        }

        // waiting is cleared as soon as any other human is present; with only AI opponents it
        // keeps its previous value.
        for (p in onlinePlayers) {
            if (!p.ai && p.id != myself.id) {
                waiting = false
                break
            }
        }
        pendingCount = 1
        seatCount = controller.getCurrentRule().getPlayerCount()
        lastTurnIndex = toRawSeat(dealerIndex)
        // This uses a fixed 4 where onSetup uses seatCount; the two agree when the rule has four
        // players.
        roundNumber = (lastTurnIndex + 1) % 4
        currentPlayer = firstPlayer()
        ready = false
        if (!isResuming) {
            gameState.enqueue(NewDealEvent())
        }
        playerSlots = controller.getDeck().deal(seatCount, lastTurnIndex, 0)
        var seat = 0
        for (hand in playerSlots) {
            val index = rotateSeat(seat)
            val type: PlayerType
            // The local seat is always Human; the other seats follow the ai flag of their online
            // entry.
            type = if (seat == 0) {
                PlayerType.Human
            } else if (onlinePlayers[index].ai) {
                PlayerType.AI
            } else {
                PlayerType.Human
            }
            val p =
                GamePlayer(
                    seat,
                    playerSlots.size,
                    onlinePlayers[index].username,
                    onlinePlayers[index].usernameColor,
                    onlinePlayers[index].picture,
                    onlinePlayers[index].countryCode,
                    onlinePlayers[index].score,
                    type,
                    GamePlayerViewModel()
                )
            p.receiveHand(hand as PlayerHand)
            playerModels.add(p)
            if (AccountRepository.getInstance().isSignedIn()) {
                if (type == PlayerType.AI) {
                    StringBuilder().append("").append("- AI -")
                }
                master == onlinePlayers[index].id
            }
            seat += 1
        }
    }

    /**
     * Restores a valid JallalorGameSave, or otherwise starts a fresh offline game with a random
     * dealer. If anything fails inside the restore, the catch clears the round data and deals new
     * hands, but values assigned before the failure, such as the dealer and totals, stay.
     */
    override fun loadFromSave(gameSave: GameSave) {
        val save: JallalorGameSave?
        if (gameSave is JallalorGameSave) {
            save = gameSave
        } else {
            save = null
        }
        val controller = GameController.getInstance()
        tricks = ArrayList<ArrayList<ScoredCard>>()
        // Pending events are dropped so the restored session starts with an empty queue.
        gameState.pendingEvents().clear()

        if (save != null && save.isValid) {
            try {
                lastTurnIndex = save.dealerIndex
                roundNumber = save.currentPlayer
                val l = save.maxPoints
                (controller.getCurrentRule() as ScoreGameRule).targetScore = l
                currentPlayer = firstPlayer()
                totalScores = save.teamScore
                roundPoints = save.teamRoundScore
                announced = save.teamRoundMadeTrick
                meldPoints = save.teamRoundAnnounce
                for (list in save.roundHistory) {
                    val scoredCards = ArrayList<ScoredCard>()
                    for (index in list) {
                        val c = GameController.getInstance().getDeck().cardAt(index)
                        scoredCards.add(c as ScoredCard)
                    }
                    tricks.add(scoredCards)
                }
                for (entry in save.pointsHistory) {
                    val cards = ArrayList<Int>()
                    for (value in entry) {
                        cards.add(value)
                    }
                    trickIndexes.add(cards)
                }
                playerSlots = ArrayList()
                for (ps in save.players) {
                    val hand = PlayerHand()
                    // Each hand value needs a matching colour entry; a shorter colour list throws,
                    // which sends the restore to the fallback deal.
                    if (ps.handColor.size < ps.handValue.size) {
                        throw Exception()
                    }
                    var i = 0
                    val count = ps.handValue.size
                    while (i < count) {
                        // The saved numbers are enum ordinals; an out-of-range value throws and
                        // likewise falls back to a fresh deal.
                        val rank = Card.Rank.values()[ps.handValue[i]]
                        var colorValue = ps.handColor[i]
                        val suit: Card.Suit
                        // colour values of 10 and above mark the card's variant
                        var type = 0
                        // Example: a colour value of 12 becomes suit ordinal 2 with variant 1,
                        // while 3 stays ordinal 3 with variant 0.
                        if (colorValue >= 10) {
                            colorValue -= 10
                            type = 1
                        }
                        suit = Card.Suit.values()[colorValue]
                        val card: Card = ScoredCard(suit, rank)
                        card.setVariant(type)
                        hand.hand.add(card)
                        i += 1
                    }
                    // trump is only restored from the save in the player loop below, so these
                    // hands are sorted by Heart unless trump already held a value.
                    hand.sortHand(trump ?: TrumpSuit.Heart)
                    playerSlots.add(hand)
                }
            } catch (e: Exception) {
                tricks = ArrayList<ArrayList<ScoredCard>>()
                trickIndexes.clear()
                roundPoints = intArrayOf(0, 0)
                announced = booleanArrayOf(false, false)
                meldPoints = intArrayOf(0, 0)
                playerSlots = controller.getDeck().deal(seatCount, lastTurnIndex, 0)
            }
        } else {
            GameStats.getInstance().increment("GAME_PLAYED")
            GameStats.getInstance().increment("NUMBER_DEAL_PLAYED")
            pendingCount = 1
            seatCount = controller.getCurrentRule().getPlayerCount()
            lastTurnIndex = GameController.getInstance().nextRandom(seatCount)
            roundNumber = (lastTurnIndex + 1) % seatCount
            gameState.enqueue(NewDealEvent())
            playerSlots = controller.getDeck().deal(seatCount, lastTurnIndex, 0)
        }
        // Each non-local seat draws a random name and removes it, so names do not repeat; the list
        // needs at least one name per AI seat, because random() on an empty range throws.
        val list = Preferences.getInstance().getBotNames().toMutableList()

        var seat = 0
        for (hand in playerSlots) {
            var type2: PlayerType
            if (seat == 0) {
                type2 = PlayerType.Human
            } else {
                type2 = PlayerType.AI
            }

            // With the flag on, the local seat is played by the AI too.
            if (DebugFlags.isEnabled) {
                type2 = PlayerType.AI
            }
            val name: String
            if (seat == 0) {
                name = AppViewModel.instance.getContext()
                    .getString(R.string.ME)
            } else {
                val pick = (0 until list.size).random()
                name = list[pick]
                list.removeAt(pick)
            }
            val p = GamePlayer(
                seat,
                playerSlots.size,
                name,
                "",
                "",
                "",
                -1,
                type2,
                GamePlayerViewModel()
            )
            // Save entries are indexed by seat, and the saved name replaces the generated one. A
            // non-negative trumpChoice marks the taker, whose seat parity becomes declarerTeam.
            if (save != null) {
                val ps = save.players[p.index]
                p.name = ps.name
                p.points = ps.score
                p.trumpChoice = ps.take
                p.jallalorState = ps.jallalorCards
                if (p.trumpChoice >= 0) {
                    trump = TrumpSuit.values()[p.trumpChoice]
                    declarerTeam = p.index % 2
                    p.viewModel.selectedSuit.value = TrumpSuit.values()[p.trumpChoice]
                }
            }
            p.receiveHand(hand as PlayerHand)
            playerModels.add(p)
            seat++
        }
        if (save != null) {
            // An empty local hand means the saved deal had finished, so a new deal is started;
            // otherwise only the deal event is queued.
            if (playerSlots[0].hand.size == 0) {
                onSetup()
            } else {
                gameState.enqueue(NewDealEvent())
            }
        } else {
            startRound()
        }
    }

    /**
     * Rotates the four cards so the trick starts at index 3 - seat. Example: seat 1 starts at 2,
     * giving cards 2, 3, 0, 1, while seat 3 keeps the order unchanged. The seat must be between 0
     * and 3, and cards must hold four entries.
     */
    fun addTrick(cards: ArrayList<ScoredCard>, seat: Int) {
        val trick = ArrayList<ScoredCard>()
        val start = 3 - seat

        var j = 0
        while (j < 4) {
            trick.add(cards.get((start + j) % 4))
            j++
        }
        tricks.add(trick)
    }

    fun isReadyToStart(): Boolean {
        // True before the session starts, and afterwards only on the local player's turn.
        return !isStarted || isMyTurn
    }

    fun broadcastTrick(player: GamePlayer, cards: ArrayList<Card>) {
        // Every model is notified, including the player who played the cards.
        for (p in playerModels) {
            p.onCardPlayed(player, cards)
        }
    }

    fun sendDealEndReady() {
        // Like onTeardown, this is skipped while resuming.
        if (!isResuming) {
            handleEvent(GameAction(ActionType.DealEndReady))
        }
    }
}
