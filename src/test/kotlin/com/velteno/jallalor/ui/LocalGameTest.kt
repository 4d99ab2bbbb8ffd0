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
import cards.CardModel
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

    /** Taps a card of the hand near its top edge (on screen); callers pick the topmost card. */
    private fun tapCard(tag: String) = compose.onNodeWithTag(tag).performTouchInput { click(Offset(width / 2f, 8f)) }

    /** Taps a legal card until it leaves the hand (a tap during its raise animation may be missed). */
    private fun playByTapping(card: CardModel) {
        var tries = 0
        until(10_000) {
            if (tries++ % 10 == 0) tapCard(card.card.imageName)
            card.position != CardZone.Hand
        }
    }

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

        // Pass when asked (an AI seat takes, or the cards are dealt anew), until play starts.
        until(300_000) {
            if (myTakeTurn()) {
                val pass = hasText("Pass") and hasClickAction()
                if (compose.onAllNodes(pass).fetchSemanticsNodes().isNotEmpty()) compose.onNode(pass).performClick()
            }
            myPlayTurn()
        }
        val cards = Game.instance.table!!.cards.filter { it.position == CardZone.Hand }
        // A card that may not be played stays in the hand.
        cards.maxByOrNull { it.zIndex }?.takeIf { !it.canPlay }?.let { illegal ->
            tapCard(illegal.card.imageName)
            var ticks = 0
            until(1_000) { ++ticks > 5 }
            assertEquals(CardZone.Hand, illegal.position)
        }
        // A legal card tapped goes to the table.
        val legal = cards.filter { it.canPlay }.maxBy { it.zIndex }
        playByTapping(legal)
        assertEquals(CardZone.Center, legal.position)
        assertTrue(legal.card.imageName !in hand())

        // Play the deal out by tapping legal cards: the deal's score dialog shows. Before the last
        // card, as if one team had taken no trick, so the last trick makes a capot: "Capot!" shows.
        val title = hasText("Game to", substring = true)
        var capot = false
        until(300_000) {
            if (myPlayTurn()) {
                if (hand().size == 1) deal.announced.fill(false)
                val next = Game.instance.table!!.cards.filter { it.position == CardZone.Hand && it.canPlay }.maxBy { it.zIndex }
                playByTapping(next)
            }
            capot = capot || compose.onAllNodes(hasText("Capot!")).fetchSemanticsNodes().isNotEmpty()
            compose.onAllNodes(title).fetchSemanticsNodes().isNotEmpty()
        }
        assertTrue(capot)
        // A tap on the dialog closes it and the next deal is dealt.
        val dealer = deal.pendingIndex
        compose.onNode(title and hasClickAction()).performTouchInput { click(Offset(10f, 10f)) }
        until(60_000) {
            compose.onAllNodes(title).fetchSemanticsNodes().isEmpty() && deal.pendingIndex != dealer && handShown()
        }
    }
}
