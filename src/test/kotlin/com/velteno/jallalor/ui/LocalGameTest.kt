package com.velteno.jallalor.ui

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.geometry.Offset
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.jallalor.ai.GamePlayer
import app.jallalor.ai.MultiplayerGame
import app.jallalor.ai.TargetScoreRule
import app.jallalor.stateMachine.GameStatePlay
import app.jallalor.stateMachine.TakeState
import app.multiplayer.Game
import app.nav.AppViewModel
import app.gameboard.coroutines.GameViewModel
import cards.CardModel
import cards.CardModel.CardZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.LooperMode
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import android.content.Context
import android.os.Looper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import java.time.Duration

/** Solo play from Home: Local (the review asked on the tenth tap) -> Quick game, take, play a deal by tapping cards,
 *  the last trick, leave and Continue, the deal's score, a won game in the statistics. */
@RunWith(AndroidJUnit4::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Taps an icon (a clickable without text): the first, or the [rank]th, by [pick] of its bounds, e.g. the top right. */
    private fun tapIcon(rank: Int = 0, pick: (androidx.compose.ui.geometry.Rect) -> Float) {
        val icons = compose.onAllNodes(hasClickAction() and !hasText("", substring = true))
        val nodes = icons.fetchSemanticsNodes()
        icons[nodes.indices.filter { !nodes[it].boundsInRoot.isEmpty }.sortedByDescending { pick(nodes[it].boundsInRoot) }[rank]].performClick()
    }

    /** Passes when asked and taps legal cards until [done]. */
    private fun play(ms: Long, done: () -> Boolean) = until(ms) {
        done() || run {
            val pass = hasText("Pass") and hasClickAction()
            if (myTakeTurn() && compose.onAllNodes(pass).fetchSemanticsNodes().isNotEmpty()) compose.onNode(pass).performClick()
            if (myPlayTurn()) playByTapping(Game.instance.table!!.cards.filter { it.position == CardZone.Hand && it.canPlay }.maxBy { it.zIndex })
            false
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
        // Nine taps on Home's buttons so far: tapping Local is the tenth, and Local asks for the review.
        val rating = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("RATING", Context.MODE_PRIVATE)
        rating.edit().putInt("TAP_COUNTER", 9).commit()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        compose.waitUntil(30_000) { AppViewModel.instance.scene.value == AppViewModel.Scene.Home }
        // Settings opened before the game (its view model stays).
        tapIcon { it.right - it.top }
        until(5_000) { shown("Statistics") }
        compose.onNodeWithText("Close").performClick()
        compose.onNodeWithText("Local").performClick()
        until(10_000) { compose.onAllNodes(hasText("Quick game")).fetchSemanticsNodes().isNotEmpty() }
        assertTrue(rating.getBoolean("DID_RATE", false))
        compose.onNodeWithText("Quick game").performClick()
        // The hand the engine dealt is on the table, and the take prompt comes round to seat 0.
        until(60_000) { deal.players.isNotEmpty() && (myTakeTurn() || deal.trumpSuit != null) && handShown() }
        val dealt = hand()
        dealt.forEach { compose.onNodeWithTag(it).assertExists() }

        // Leave the game by back (it asks first) and continue it from Local: the same hand comes back.
        if (myTakeTurn()) {
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            until(2_000) { compose.onAllNodes(hasText("Quit the game?")).fetchSemanticsNodes().isNotEmpty() }
            compose.onAllNodes(hasContentDescription("Close"))[1].performClick() // the confirm button
            until(10_000) { AppViewModel.instance.scene.value == AppViewModel.Scene.Local }
            until(10_000) { compose.onAllNodes(hasText("Continue game")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Continue game").performClick()
            until(60_000) { deal.players.isNotEmpty() && (myTakeTurn() || deal.trumpSuit != null) && handShown() }
            assertEquals(dealt, hand())
        }

        // Pass when asked (an AI seat takes, or the cards are dealt anew), until play starts: no score dialog over the deal.
        play(300_000) { myPlayTurn() }
        assertTrue(!shown("Game to"))
        val atTake = deal.roundPoints.toList()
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

        // Once a trick is taken, the rewind icon (top right, left of the settings) shows its four cards in a cross:
        // none of their centres (px, the card area's centre 15 dp under the screen's) shows the popup's black.
        play(120_000) { (Game.instance.extraSave as GameViewModel).getHasTrick().value }
        tapIcon(1) { it.right - it.top }
        var ticks = 0
        until(5_000) { shown("Previous trick") && ++ticks > 5 }
        scenario.onActivity { a ->
            val root = a.window.decorView
            val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) }
            listOf(-140 to 0, 140 to 0, 0 to -104, 0 to 104).forEach { (x, y) ->
                assertTrue(shot.getPixel(root.width / 2 + x, root.height / 2 + 30 + y) != Color.BLACK)
            }
        }
        compose.onNode(hasText("Previous trick") and hasClickAction()).performClick()

        // Leave after a trick and Continue: the deal restarts at its first trick with the round points saved at the take.
        play(120_000) { deal.tricks.isNotEmpty() }
        tapIcon { -it.left - it.top }
        until(10_000) { shown("Continue game") }
        compose.onNodeWithText("Continue game").performClick()
        until(60_000) { AppViewModel.instance.scene.value == AppViewModel.Scene.Game && deal.tricks.isEmpty() && handShown() }
        assertEquals(atTake, deal.roundPoints.toList())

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

        // Leave by the quit button (top left) and Continue: the totals come back, with the next deal's bidding.
        val totals = deal.totalScores.toList()
        tapIcon { -it.left - it.top }
        until(10_000) { shown("Continue game") }
        compose.onNodeWithText("Continue game").performClick()
        until(60_000) { deal.eventQueue.current is TakeState && handShown() }
        assertEquals(totals, deal.totalScores.toList())
        totals.forEach { compose.onAllNodesWithText("$it")[0].assertExists() }

        // A deal that takes seat 0's team past the target wins the game: Statistics shows it (games won: 100%).
        deal.totalScores[0] += (Game.instance.currentRule as TargetScoreRule).targetScore
        play(300_000) { shown("Game to") }
        if (shown("Tap to close")) compose.onNodeWithText("Tap to close").performClick() // the game's end ad
        compose.onNode(title and hasClickAction()).performTouchInput { click(Offset(10f, 10f)) }
        until(10_000) { AppViewModel.instance.scene.value != AppViewModel.Scene.Game }
        tapIcon { it.right - it.top }
        until(5_000) { shown("Statistics") }
        compose.onNodeWithText("Statistics").performClick()
        until(5_000) { shown("100") }
    }
}
