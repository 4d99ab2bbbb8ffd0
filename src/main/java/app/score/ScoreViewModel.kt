/*
 * Holds the score view's state and actions for a two-team deal. buildRows reads the current deal
 * from the Game singleton and publishes two ScoreEntry rows into the observable rows state,
 * ordered and coloured by which team leads. closeScoreView either quits the game or finishes the
 * deal, depending on the deal's ready flag. clearRows empties the current list and resets
 * minIndex.
 */
package app.score

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.ads.AnalyticsLogger
import app.jallalor.ai.MultiplayerGame
import app.multiplayer.Game
import ui.theme.BadgeColor

/**
 * [ViewModel] that holds the team score rows shown in the score view.
 */
class ScoreViewModel : ViewModel() {

    /**
     * Observable list of rows; buildRows replaces the whole list instead of changing it, so
     * readers of the state see a new value.
     */
    val rows = mutableStateOf(ArrayList<ScoreEntry>())
    private val message = mutableStateOf("")
    /**
     * Int.MAX_VALUE is the reset value, and clearRows restores it.
     */
    private var minIndex = Int.MAX_VALUE

    /**
     * Called when the user closes the score view; it always logs the close event first, then
     * branches on the deal's ready flag.
     */
    fun closeScoreView() {
        AnalyticsLogger.getInstance().logEvent("did_close_score_view")
        val deal = Game.instance.deal

        // when the deal is ready, quit the game; otherwise finish the deal
        if (deal.ready) {
            // Only reached when ready is true, so quitGame always receives true here.
            Game.instance.quitGame(deal.ready)
        } else {
            // reset the gameViewModel state
            Game.instance.extraSave?.roundOver?.value = false

            // The roundOver reset above is skipped when extraSave or its roundOver is null;
            // onFinish runs either way.
            deal.onFinish()
        }
    }

    fun clearRows() {
        rows.value.clear()
        minIndex = Int.MAX_VALUE
    }

    /**
     * One team's row: both players' names and display names, the team's total score, its round
     * score as variation, a badge colour and a rank change; only rankVariation can be reassigned.
     */
    class ScoreEntry(
        val username1: String,
        val username2: String,
        val usernameColor1: String,
        val usernameColor2: String,
        val score: Int,
        val variation: Int,
        val color: BadgeColor,
        var rankVariation: Int
    )

    /**
     * Builds the two team rows from the current deal's scores, the leading team first.
     */
    fun buildRows() {
        val r: ArrayList<ScoreEntry> = ArrayList()
        /**
         * The cast throws ClassCastException if the current deal is not a MultiplayerGame.
         */
        val deal = Game.instance.deal as MultiplayerGame
        /**
         * Team A is players 0 and 2 and team B is players 1 and 3; totalScores and roundScores
         * destructure in that A, B order, and players must hold at least four entries.
         */
        val (totalA, totalB) = deal.totalScores
        val (votesA, votesB) = deal.roundScores
        val (p0, p1, p2, p3) = deal.players

        /**
         * The leading team goes first with Green and +2, the trailing team second with Red and -2;
         * for example, totalA 30 and totalB 25 put the p0/p2 row on top.
         */
        if (totalA > totalB) {
            r.add(
                ScoreEntry(
                    p0.name,
                    p2.name,
                    p0.nameColor,
                    p2.nameColor,
                    totalA,
                    votesA,
                    BadgeColor.Green,
                    2
                )
            )
            r.add(
                ScoreEntry(
                    p1.name,
                    p3.name,
                    p1.nameColor,
                    p3.nameColor,
                    totalB,
                    votesB,
                    BadgeColor.Red,
                    -2
                )
            )
        } else if (totalB > totalA) {
            r.add(
                ScoreEntry(
                    p1.name,
                    p3.name,
                    p1.nameColor,
                    p3.nameColor,
                    totalB,
                    votesB,
                    BadgeColor.Green,
                    2
                )
            )
            r.add(
                ScoreEntry(
                    p0.name,
                    p2.name,
                    p0.nameColor,
                    p2.nameColor,
                    totalA,
                    votesA,
                    BadgeColor.Red,
                    -2
                )
            )
        } else {
            // On a tie both rows get Yellow and 1, and team B's row is listed first.
            r.add(
                ScoreEntry(
                    p1.name,
                    p3.name,
                    p1.nameColor,
                    p3.nameColor,
                    totalB,
                    votesB,
                    BadgeColor.Yellow,
                    1
                )
            )
            r.add(
                ScoreEntry(
                    p0.name,
                    p2.name,
                    p0.nameColor,
                    p2.nameColor,
                    totalA,
                    votesA,
                    BadgeColor.Yellow,
                    1
                )
            )
        }

        /**
         * Assigning a fresh list, rather than filling the existing one, is what changes the
         * state's value.
         */
        rows.value = r
    }

}
