package app.jallalor

import android.app.Application
import android.os.Looper
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import androidx.compose.runtime.MonotonicFrameClock
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.ads.SoundManager
import app.gameboard.coroutines.GameBoardViewModel
import app.gameboard.coroutines.GamePlayerViewModel
import app.gameboard.coroutines.ProgressTimerTask
import app.gameboard.coroutines.GameViewModel
import app.jallalor.ai.Dealer
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.GameStats
import app.jallalor.ai.Hand
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.OrderedCard
import app.jallalor.ai.SavedGame
import app.jallalor.ai.TargetScoreRule
import app.jallalor.ai.TrumpSuit
import app.jallalor.stateMachine.GameStateFinishDeal
import app.jallalor.stateMachine.GameStatePlay
import app.jallalor.stateMachine.TakeState
import app.multiplayer.ActionType
import app.multiplayer.Game
import app.multiplayer.GameAction
import app.multiplayer.GameConfig
import app.multiplayer.GameState
import app.nav.AppViewModel
import app.settings.GameSettings
import cards.Card.Rank
import cards.Card.Suit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.time.Duration

/** The engine: a whole solo game, the seeded deal, and the rules the game rests on. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
class EngineTest {
    @Before
    fun setUp() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppViewModel.instance = AppViewModel(app)
        GameSettings.instance.load(app)
        GameStats.instance.initPreferences(app)
        SoundManager.instance.initialize(app)
        Game.instance.configure(TargetScoreRule(), SavedGame.loadSaved(), Dealer(), MultiplayerGame())
    }

    private fun card(suit: Suit, rank: Rank) = OrderedCard(suit, rank)

    private fun hand(vararg cards: OrderedCard) = Hand().apply { discards.addAll(cards) }

    @Test
    fun aSoloGameRunsToItsEndWithScoresThatAddUp() {
        Game.instance.state = GameState.Quick
        (Game.instance.currentRule as TargetScoreRule).targetScore = 500
        val table = GameBoardViewModel()
        // The board's rememberCoroutineScope gives its animations a frame clock.
        table.coroutineScope = CoroutineScope(Dispatchers.Main + object : MonotonicFrameClock {
            override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R { delay(16); return onFrame(System.nanoTime()) }
        })
        Game.instance.startGame()
        val vm = GameViewModel()
        vm.startRound()
        val looper = shadowOf(Looper.getMainLooper())
        val deal = Game.instance.deal as MultiplayerGame
        val me = deal.players[0] as GamePlayer
        var total = 0
        var deals = 0
        var steps = 0
        while (!(deal.ready && deal.eventQueue.current == null) && steps++ < 20000) {
            looper.idleFor(Duration.ofMillis(100))
            val current = deal.eventQueue.current
            if (current is TakeState && current.options() == arrayListOf(0) && deal.trumpSuit == null) {
                if (me.announcedValue != -2) { me.announcedValue = -2; me.takeTrump(-1) }
            } else if (current is GameStatePlay && current.options() == arrayListOf(0)) {
                val playable = vm.selectCards(ArrayList(deal.trickCards))
                val trick = ArrayList(deal.trickCards)
                playable.forEach { assertTrue((me.hand as Hand).canPlay(it as OrderedCard, trick, deal.trumpSuit!!)) }
                if (playable.isNotEmpty()) table.selectCard(table.findCardView(playable.first()))
            } else if (current is GameStateFinishDeal && current.pendingPlayers.contains(0)) {
                deal.onFinish()
            }
            if (current !is TakeState && me.announcedValue == -2) me.announcedValue = -1
            val now = deal.totalScores.sum()
            if (now != total) {
                // A deal adds 162 (152 in tricks + 10 for the last), or 252 for a capot or a failed
                // contract without a trick, plus 20 for each belote.
                val added = now - total
                assertTrue("deal added $added", (added - 162) % 20 == 0 || (added - 252) % 20 == 0)
                total = now
                deals++
            }
        }
        assertTrue(deal.ready)
        assertTrue(deals > 0)
        assertTrue(deal.totalScores.max() >= 500)
    }

    @Test
    fun theSameSeedGivesTheSameDeal() {
        // A ranked game always starts from the same seed: its deal must come out the same.
        fun dealtHands(): List<List<String>> {
            Game.instance.configure(TargetScoreRule(), SavedGame.loadSaved(), Dealer(), MultiplayerGame())
            Game.instance.state = GameState.Ranked
            Game.instance.startGame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            return Game.instance.deal.players.map { p -> (p as GamePlayer).hand.discards.map { it.describe() } }
        }
        val first = dealtHands()
        assertEquals(5, first[0].size)
        assertEquals(first, dealtHands())
    }

    @Test
    fun legalPlaysFollowSuitThenTrumpThenOvertrump() {
        val trump = TrumpSuit.Heart
        val led = arrayListOf(card(Suit.Spade, Rank.Seven))
        // Holding the led suit: only it may be played.
        val withSpade = hand(card(Suit.Spade, Rank.King), card(Suit.Club, Rank.One))
        assertTrue(withSpade.canPlay(card(Suit.Spade, Rank.King), led, trump))
        assertFalse(withSpade.canPlay(card(Suit.Club, Rank.One), led, trump))
        // Void in the led suit with a trump: must trump.
        val withTrump = hand(card(Suit.Heart, Rank.Seven), card(Suit.Club, Rank.One))
        assertTrue(withTrump.canPlay(card(Suit.Heart, Rank.Seven), led, trump))
        assertFalse(withTrump.canPlay(card(Suit.Club, Rank.One), led, trump))
        // The partner (two cards back) holds the trick: a discard is allowed.
        val partnerWins = arrayListOf(card(Suit.Spade, Rank.One), card(Suit.Spade, Rank.Seven))
        assertTrue(withTrump.canPlay(card(Suit.Club, Rank.One), partnerWins, trump))
        // An opponent trumped with the Nine: the Jack must go over it, the Seven may not.
        val trumped = arrayListOf(card(Suit.Spade, Rank.Seven), card(Suit.Heart, Rank.Nine))
        val twoTrumps = hand(card(Suit.Heart, Rank.Jack), card(Suit.Heart, Rank.Seven))
        assertTrue(twoTrumps.canPlay(card(Suit.Heart, Rank.Jack), trumped, trump))
        assertFalse(twoTrumps.canPlay(card(Suit.Heart, Rank.Seven), trumped, trump))
    }

    @Test
    fun cardPointsAndDealScoring() {
        val all = ArrayList(Suit.values().flatMap { s ->
            listOf(Rank.Seven, Rank.Height, Rank.Nine, Rank.Ten, Rank.Jack, Rank.Queen, Rank.King, Rank.One).map { card(s, it) }
        })
        assertEquals(152, OrderedCard.sumPoints(all, TrumpSuit.Club))
        val deal = Game.instance.deal as MultiplayerGame
        fun score(contract: Int, points: IntArray, declarations: IntArray): List<Int> {
            deal.contractTeam = contract
            points.copyInto(deal.roundPoints)
            declarations.copyInto(deal.declarationPoints)
            deal.finishRound()
            return deal.roundScores.toList()
        }
        // Made: each team scores what it took, belote included.
        assertEquals(listOf(110, 72), score(0, intArrayOf(90, 72), intArrayOf(20, 0)))
        // Failed (a tie fails too): the defenders take 162, declarations stay with their team.
        assertEquals(listOf(0, 162), score(0, intArrayOf(81, 81), intArrayOf(0, 0)))
        assertEquals(listOf(20, 162), score(0, intArrayOf(60, 102), intArrayOf(20, 0)))
        // Failed without a trick: 252 to the defenders.
        assertEquals(listOf(0, 252), score(0, intArrayOf(0, 252), intArrayOf(0, 0)))
    }

    /** A solo game whose states run without delays, as a replay does (resuming: no waits, no bots' timers). */
    private fun replayedDeal(): MultiplayerGame {
        Game.instance.configure(TargetScoreRule(), SavedGame.loadSaved(), Dealer(), MultiplayerGame())
        Game.instance.state = GameState.Quick
        Game.instance.table = null
        GameViewModel()
        Game.instance.deal.resuming = true
        Game.instance.startGame()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return Game.instance.deal as MultiplayerGame
    }

    /** Plays one card per seat from [leader] on, through GameStatePlay's Play and PlayDone. */
    private fun play(deal: MultiplayerGame, leader: Int, vararg cards: OrderedCard) {
        deal.turnCount = leader
        cards.forEachIndexed { i, c ->
            val p = deal.players[(leader + i) % 4] as GamePlayer
            if (c !in p.hand.discards) p.hand.discards.add(c)
            val state = GameStatePlay(p)
            state.applyEvent(GameAction(ActionType.Play, p.seat, cards = arrayListOf(c)))
            state.applyEvent(GameAction(ActionType.PlayDone, p.seat))
        }
    }

    private fun emptyHands(deal: MultiplayerGame) = deal.players.forEach { it.hand.discards.clear() }

    @Test
    fun theTrickGoesToTheHighestCardOfTheLedSuitOrTheHighestTrump() {
        val deal = replayedDeal()
        deal.trumpSuit = TrumpSuit.Spade
        deal.trickCards.clear()
        // Hearts led by seat 0; seat 1 discards a diamond; seat 2's higher diamond must not win.
        play(deal, 0, card(Suit.Heart, Rank.King), card(Suit.Diamond, Rank.Seven), card(Suit.Diamond, Rank.One))
        assertEquals(0, deal.dealerIndex)
        // A higher heart takes it.
        play(deal, 3, card(Suit.Heart, Rank.Ten))
        assertEquals(3, deal.dealerIndex)
        assertEquals(listOf(0, 4 + 11 + 10), deal.roundPoints.toList())
        // Trumps: the Nine of trump beats the Ace of trump, which beat the led Ace.
        play(deal, 1, card(Suit.Heart, Rank.One), card(Suit.Spade, Rank.One), card(Suit.Spade, Rank.Nine), card(Suit.Heart, Rank.Seven))
        assertEquals(3, deal.dealerIndex)
        assertEquals(listOf(0, 25 + 11 + 11 + 14), deal.roundPoints.toList())
    }

    @Test
    fun aDealerPassInTheSecondRoundRedeals() {
        val deal = replayedDeal()
        val dealer = deal.pendingIndex
        val before = deal.players.map { it.hand.discards.toList() }
        fun pass() {
            val current = deal.eventQueue.current as TakeState
            deal.handleEvent(GameAction(ActionType.Take, current.options()[0], value = -1))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        repeat(7) { pass() }
        // Seven passes: still the same deal, the dealer's turn in round two.
        assertEquals(dealer, deal.pendingIndex)
        assertEquals(arrayListOf(dealer), (deal.eventQueue.current as TakeState).options())
        pass()
        // The dealer's pass deals again: the next dealer, new hands, the take starts over.
        assertEquals((dealer + 1) % 4, deal.pendingIndex)
        assertNull(deal.trumpSuit)
        assertTrue(deal.readyToDeal)
        assertEquals(arrayListOf((dealer + 2) % 4), (deal.eventQueue.current as TakeState).options())
        deal.players.forEach { assertEquals(5, it.hand.discards.size) }
        assertTrue(before != deal.players.map { it.hand.discards.toList() })
    }

    @Test
    fun beloteLastTrickAndCapot() {
        val deal = replayedDeal()
        deal.trumpSuit = TrumpSuit.Heart
        deal.trickCards.clear()
        emptyHands(deal)
        // Seat 0 holds the trump King and Queen: belote is armed and scores 20 once both are played.
        val king = card(Suit.Heart, Rank.King)
        val queen = card(Suit.Heart, Rank.Queen)
        (deal.players[0] as GamePlayer).receiveHand(hand(king, queen), TrumpSuit.Heart)
        play(deal, 0, king, card(Suit.Club, Rank.Seven), card(Suit.Club, Rank.Height), card(Suit.Club, Rank.Nine))
        assertEquals(listOf(0, 0), deal.declarationPoints.toList())
        // Team 0 takes the last trick too: 4 + 3 in cards, 10 for the last trick, 90 for the capot.
        play(deal, 0, queen, card(Suit.Diamond, Rank.Seven), card(Suit.Diamond, Rank.Height), card(Suit.Diamond, Rank.Nine))
        assertEquals(listOf(20, 0), deal.declarationPoints.toList())
        assertEquals(listOf(4 + 3 + 10 + 90, 0), deal.roundPoints.toList())

        // The same deal with seat 1 taking the last trick: 10 for it, no capot; belote stays with team 0.
        val again = replayedDeal()
        again.trumpSuit = TrumpSuit.Heart
        again.trickCards.clear()
        emptyHands(again)
        (again.players[0] as GamePlayer).receiveHand(hand(king, queen), TrumpSuit.Heart)
        play(again, 0, king, card(Suit.Club, Rank.Seven), card(Suit.Club, Rank.Height), card(Suit.Club, Rank.Nine))
        play(again, 0, queen, card(Suit.Heart, Rank.Jack), card(Suit.Diamond, Rank.Height), card(Suit.Diamond, Rank.Nine))
        assertEquals(listOf(20, 0), again.declarationPoints.toList())
        assertEquals(listOf(4, 3 + 20 + 10), again.roundPoints.toList())
    }

    @Test
    fun aSavedGameRestoresTheSameHandsAndScores() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        AppViewModel.instance.navController = NavHostController(app).apply {
            navigatorProvider.addNavigator(ComposeNavigator())
            graph = createGraph(AppViewModel.Scene.Home.route) { AppViewModel.Scene.values().forEach { composable(it.route) {} } }
        }
        Game.instance.state = GameState.Quick
        Game.instance.table = null
        GameViewModel()
        val deal = Game.instance.deal as MultiplayerGame
        deal.totalScores[0] = 120
        deal.totalScores[1] = 42
        // The deal's start saves the game.
        Game.instance.startGame()
        fun hands() = Game.instance.deal.players.map { p -> p.name to p.hand.discards.map { it.describe() }.sorted() }
        val saved = hands()
        val dealer = deal.pendingIndex
        Game.instance.configure(TargetScoreRule(), SavedGame.loadSaved(), Dealer(), MultiplayerGame())
        Game.instance.loadSavedGame()
        val restored = Game.instance.deal as MultiplayerGame
        assertEquals(saved, hands())
        assertEquals(listOf(120, 42), restored.totalScores.toList())
        assertEquals(dealer, restored.pendingIndex)
        assertEquals(AppViewModel.Scene.Game, AppViewModel.instance.scene.value)
    }

    @Test
    fun theTurnBarEmptiesWhenItsTimeRunsOut() {
        // Half the AFK time left: the bar, ticking every 50 ms, is empty after 200 ticks.
        val viewModel = GamePlayerViewModel()
        val task = ProgressTimerTask(GameConfig.defaultAfkTimeout / 2, viewModel)
        repeat(199) { task.run() }
        assertTrue(viewModel.progress.value > 0.0)
        repeat(2) { task.run() }
        assertEquals(0.0, viewModel.progress.value, 0.0)
    }
}
