package app.jallalor

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.MonotonicFrameClock
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.ads.SoundManager
import app.gameboard.coroutines.GameBoardViewModel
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
import app.multiplayer.Game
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
}
