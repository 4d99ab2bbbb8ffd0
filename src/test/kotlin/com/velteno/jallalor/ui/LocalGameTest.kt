package com.velteno.jallalor.ui

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.MultiplayerGame
import app.jallalor.stateMachine.GameStatePlay
import app.jallalor.stateMachine.TakeState
import app.multiplayer.Game
import app.nav.AppViewModel
import cards.CardModel.CardZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/** Solo play from Home: Local -> Quick game, take, play a deal by tapping cards, leave and Continue, the deal's score. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w780dp-h360dp-land-xhdpi")
class LocalGameTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val deal get() = Game.instance.deal as MultiplayerGame
    private fun hand() = (deal.players[0] as GamePlayer).hand.discards.map { it.imageName }.sorted()
    private fun handShown() = Game.instance.table?.cards?.count { it.position == CardZone.Hand } == hand().size
    private fun myTakeTurn() = (deal.eventQueue.current as? TakeState)?.options() == arrayListOf(0) &&
        Game.instance.extraSave?.waitingForHuman?.value == true
    private fun myPlayTurn() = (deal.eventQueue.current as? GameStatePlay)?.options() == arrayListOf(0) &&
        Game.instance.table!!.cards.any { it.position == CardZone.Hand && it.canPlay }

    /** Runs the main looper's clock (the engine's delays) and the frame clock until done() holds. */
    private fun until(ms: Long, done: () -> Boolean) {
        var left = ms
        while (!done()) {
            check(left > 0) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            left -= 100
        }
    }

    @Test
    fun quickGameIsPlayedByTappingAndContinued() {
        TestServer.server
        ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(30_000) { AppViewModel.instance.scene.value == AppViewModel.Scene.Home }
        compose.onNodeWithText("Local").performClick()
        until(10_000) { compose.onAllNodes(hasText("Quick game")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Quick game").performClick()
        // The hand the engine dealt is on the table, and the take prompt comes round to seat 0.
        until(60_000) { deal.players.isNotEmpty() && (myTakeTurn() || deal.trumpSuit != null) && handShown() }
        val dealt = hand()
        dealt.forEach { compose.onNodeWithTag(it).assertExists() }

        // Leave the game and continue it from Local: the same hand comes back.
        if (myTakeTurn()) {
            Game.instance.quitGame(false)
            until(10_000) { AppViewModel.instance.scene.value == AppViewModel.Scene.Local }
            until(10_000) { compose.onAllNodes(hasText("Continue game")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Continue game").performClick()
            until(60_000) { deal.players.isNotEmpty() && (myTakeTurn() || deal.trumpSuit != null) && handShown() }
            assertEquals(dealt, hand())
        }

        // Take when asked (round one), or choose the first offered suit (round two), until play starts.
        until(120_000) {
            if (myTakeTurn()) {
                val take = hasText("Take") and hasClickAction()
                if (compose.onAllNodes(take).fetchSemanticsNodes().isNotEmpty()) compose.onNode(take).performClick()
                else (deal.players[0] as GamePlayer).takeTrump(Game.instance.extraSave!!.let { (it as app.gameboard.coroutines.GameViewModel).getSuitOptions()[0].ordinal })
            }
            myPlayTurn()
        }
        val cards = Game.instance.table!!.cards.filter { it.position == CardZone.Hand }
        // A card that may not be played stays in the hand.
        cards.firstOrNull { !it.canPlay }?.let { illegal ->
            compose.onNodeWithTag(illegal.card.imageName).performClick()
            var ticks = 0
            until(1_000) { ++ticks > 5 }
            assertEquals(CardZone.Hand, illegal.position)
        }
        // A legal card tapped goes to the table.
        val legal = cards.first { it.canPlay }
        compose.onNodeWithTag(legal.card.imageName).performClick()
        until(10_000) { legal.position != CardZone.Hand }
        assertEquals(CardZone.Center, legal.position)
        assertTrue(legal.card.imageName !in hand())

        // Play the deal out by tapping legal cards: the deal's score dialog shows.
        val title = hasText("Game to", substring = true)
        until(300_000) {
            if (myPlayTurn()) {
                val next = Game.instance.table!!.cards.first { it.position == CardZone.Hand && it.canPlay }
                compose.onNodeWithTag(next.card.imageName).performClick()
                until(10_000) { next.position != CardZone.Hand }
            }
            compose.onAllNodes(title).fetchSemanticsNodes().isNotEmpty()
        }
        // A tap on the dialog closes it and the next deal is dealt.
        val dealer = deal.dealerIndex
        compose.onNode(title and hasClickAction()).performTouchInput { click(Offset(10f, 10f)) }
        until(60_000) {
            compose.onAllNodes(title).fetchSemanticsNodes().isEmpty() && deal.dealerIndex != dealer && handShown()
        }
    }
}
