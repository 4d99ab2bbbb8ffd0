/*
 * Builds the two-row team score table shown after a round and handles closing it. buildScoreRows
 * reads the current GameDeal from GameController.instance, pairs seats into teams, and publishes
 * the rows leader first, green over red, or both yellow on a tie. closeScoreView either quits the
 * game or hides the overlay and resets the deal. A deal must be set before either method runs.
 */
package tordedor

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.ads.AnalyticsLogger
import app.jallalor.model.GameDeal
import jallalor.game.GameController
import common.ui.theme.BeltColor

class ScoreViewModel: ViewModel() {
    /**
     * The setter is private, so only buildScoreRows replaces the list; readers observe it as
     * Compose state.
     */
    var scores = mutableStateOf(arrayListOf<ScoreRow>())
        private set
    private var topScore = Int.MAX_VALUE
    private var status = mutableStateOf<String>("")

    /**
     * Empties the held list in place, so the State keeps the same list reference.
     */
    fun reset() {
        scores.value.clear()
        topScore = Int.MAX_VALUE
    }

    /**
     * One team row: both players' names and name colors, team total, last round's points as
     * variation, a belt color, and a rank change of 2, -2 or 1.
     */
    class ScoreRow(val username1 : String, val username2 : String, val usernameColor1 : String, val usernameColor2 : String, val score : Int, val variation : Int, val color: BeltColor, var rankVariation: Int)

    fun closeScoreView() {
        AnalyticsLogger.instance.logEvent("did_close_score_view")

        /**
         * A ready deal ends the game; isReady is always true when passed here.
         */
        if(GameController.instance.deal!!.isReady) {
            GameController.instance.quitGame(GameController.instance.deal!!.isReady)
        } else {
            // The safe calls skip the assignment when ruleSet or overlayVisible() is null.
            GameController.instance.ruleSet?.overlayVisible()?.value = false
            GameController.instance.deal!!.onReset()
        }
    }

    fun buildScoreRows(){
        // Throws if the deal is null or not a GameDeal; it needs at least two scores in each list
        // and four seats.
        val deal = GameController.instance.deal as GameDeal
        // Index 0 holds the team of seats 0 and 2, index 1 the team of seats 1 and 3.
        val scoreNS = deal.totalScores[0]
        val scoreEW = deal.totalScores[1]

        val lastScoreNS = deal.roundScores[0]
        val lastScoreEW = deal.roundScores[1]

        // Seats 0 and 2 form one team, seats 1 and 3 the other
        val seats = deal.seats

        val seatNS1 = seats[0]
        val seatNS2 = seats[2]

        val seatEW1 = seats[1]
        val seatEW2 = seats[3]

        val rowList = arrayListOf<ScoreRow>()

        // Example: totals 120 and 95 put the seats 0/2 row first, green with +2, then the seats
        // 1/3 row, red with -2.
        if (scoreNS > scoreEW) {
            val rv1 = 2
            val rv2 = 2
            rowList.add(
                ScoreRow(
                    seatNS1.name,
                    seatNS2.name,
                    seatNS1.nameColor,
                    seatNS2.nameColor,
                    scoreNS,
                    lastScoreNS,
                    BeltColor.Green,
                    rv1
                )
            )
            rowList.add(
                ScoreRow(
                    seatEW1.name,
                    seatEW2.name,
                    seatEW1.nameColor,
                    seatEW2.nameColor,
                    scoreEW,
                    lastScoreEW,
                    BeltColor.Red,
                    rv2 * -1
                )
            )
        } else if (scoreEW > scoreNS) {
            val rv1 = 2
            val rv2 = 2
            rowList.add(
                ScoreRow(
                    seatEW1.name,
                    seatEW2.name,
                    seatEW1.nameColor,
                    seatEW2.nameColor,
                    scoreEW,
                    lastScoreEW,
                    BeltColor.Green,
                    rv1
                )
            )
            rowList.add(
                ScoreRow(
                    seatNS1.name,
                    seatNS2.name,
                    seatNS1.nameColor,
                    seatNS2.nameColor,
                    scoreNS,
                    lastScoreNS,
                    BeltColor.Red,
                    rv2 * -1
                )
            )
        } else {
            // On a tie the seats 1/3 row still comes first, and both rows are yellow with a rank
            // change of 1.
            rowList.add(
                ScoreRow(
                    seatEW1.name,
                    seatEW2.name,
                    seatEW1.nameColor,
                    seatEW2.nameColor,
                    scoreEW,
                    lastScoreEW,
                    BeltColor.Yellow,
                    1
                )
            )
            rowList.add(
                ScoreRow(
                    seatNS1.name,
                    seatNS2.name,
                    seatNS1.nameColor,
                    seatNS2.nameColor,
                    scoreNS,
                    lastScoreNS,
                    BeltColor.Yellow,
                    1
                )
            )
        }

        // A single assignment publishes both rows together.
        scores.value = rowList
    }
}
