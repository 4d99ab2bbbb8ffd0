/*
 * Builds the end-of-game score table for two teams from the current GameController deal, awards
 * coins to the player state and publishes the rows through a Compose mutable state for the UI to
 * read. Seats 0 and 2 form one team and seats 1 and 3 the other. The winning team's row comes
 * first. When the totals are equal, both rows are yellow and the team of seats 1 and 3 is listed
 * first. Closing the view logs an analytics event and quits the game.
 */
package tordedor

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.ads.AnalyticsLogger
import app.viewmodel.AppViewModel
import jallalor.game.GameController
import com.velteno.jallalor.model.GameDeal
import common.ui.theme.BeltColor
import com.velteno.common.network.model.Player

class GameScoreViewModel : ViewModel() {

    /**
     * Holds one row per team. rank1 and rank2 are the Player scores of the two seats after
     * rotateSeat. rankVariation is 2 for the winner, -1 for the loser and 1 for each team on a
     * tie.
     */
    class TeamScore(
            val username1: String,
            val username2: String,
            val usernameColor1: String,
            val usernameColor2: String,
            val score: Int,
            val variation: Int,
            val color: BeltColor,
            var rank1: Int,
            var rank2: Int,
            var rankVariation: Int
    )

    fun populateRows() {
        val newRows = ArrayList<TeamScore>()

        /**
         * This cast throws if the current deal is not a GameDeal. Index 0 of totalScores and
         * roundScores belongs to seats 0 and 2, and index 1 belongs to seats 1 and 3.
         */
        val deal = GameController.instance.deal as GameDeal
        val total1 = deal.totalScores[0]
        val total2 = deal.totalScores[1]
        val variation1 = deal.roundScores[0]
        val variation2 = deal.roundScores[1]
        val players = deal.playerModels

        // Win coins
        var coins = (AppViewModel.instance.playerState.value)?.coins ?: 0

        /**
         * With totals of 120 and 80, the first team is listed first in green and the player gains
         * 2 coins. With 80 and 120, the second team is listed first and no coins are added. With
         * 100 and 100, both rows are yellow and the player gains 1 coin. Coins are only written
         * when playerState.value is not null.
         */
        if (total1 > total2) {
            (AppViewModel.instance.playerState.value)?.coins = coins + 2

            // Names and colours are read from playerModels by raw seat index, while ranks are read
            // from deal.players through rotateSeat.
            val team1 = TeamScore(
                    players[0].name,
                    players[2].name,
                    players[0].nameColor,
                    players[2].nameColor,
                    total1,
                    variation1,
                    BeltColor.Green,
                    (deal.players[deal.rotateSeat(0)] as Player).score,
                    (deal.players[deal.rotateSeat(2)] as Player).score,
                    2
            )

            newRows.add(team1)

            newRows.add(TeamScore(
                    players[1].name,
                    players[3].name,
                    players[1].nameColor,
                    players[3].nameColor,
                    total2,
                    variation2,
                    BeltColor.Red,
                    (deal.players[deal.rotateSeat(1)] as Player).score,
                    (deal.players[deal.rotateSeat(3)] as Player).score,
                    -1
            ))
        }
        else if (total2 > total1) {
            newRows.add(TeamScore(
                    players[1].name,
                    players[3].name,
                    players[1].nameColor,
                    players[3].nameColor,
                    total2,
                    variation2,
                    BeltColor.Green,
                    (deal.players[deal.rotateSeat(1)] as Player).score,
                    (deal.players[deal.rotateSeat(3)] as Player).score,
                    2
            ))
            newRows.add(TeamScore(
                    players[0].name,
                    players[2].name,
                    players[0].nameColor,
                    players[2].nameColor,
                    total1,
                    variation1,
                    BeltColor.Red,
                    (deal.players[deal.rotateSeat(0)] as Player).score,
                    (deal.players[deal.rotateSeat(2)] as Player).score,
                    -1
            ))
        }
        else {

            (AppViewModel.instance.playerState.value)?.coins = coins + 1

            newRows.add(TeamScore(
                    players[1].name,
                    players[3].name,
                    players[1].nameColor,
                    players[3].nameColor,
                    total2,
                    variation2,
                    BeltColor.Yellow,
                    (deal.players[deal.rotateSeat(1)] as Player).score,
                    (deal.players[deal.rotateSeat(3)] as Player).score,
                    1
            ))
            newRows.add(TeamScore(
                    players[0].name,
                    players[2].name,
                    players[0].nameColor,
                    players[2].nameColor,
                    total1,
                    variation1,
                    BeltColor.Yellow,
                    (deal.players[deal.rotateSeat(0)] as Player).score,
                    (deal.players[deal.rotateSeat(2)] as Player).score,
                    1
            ))
        }

        /**
         * Assigning a new list object, rather than changing the old one, updates every reader of
         * rows.
         */
        rows.value = newRows
    }

    fun onCloseEndScore() {
        AnalyticsLogger.instance.logEvent("did_close_end_score_view")
        // quitGame receives whatever deal.isReady() returns at the moment the view is closed.
        GameController.instance.quitGame(GameController.instance.deal.isReady())
    }

    fun reset() {
        // Empties the current list object in place and sets bestRank back to Int.MAX_VALUE.
        rows.value.clear()
        bestRank = Int.MAX_VALUE
    }

    private var bestRank = Int.MAX_VALUE
    val rows = mutableStateOf(ArrayList<TeamScore>())
    private val subtitle = mutableStateOf("")
}
