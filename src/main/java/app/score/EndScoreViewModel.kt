/*
 * Turns the finished multiplayer deal into two result rows for the end-score screen and awards
 * coins. buildDealResults reads team totals, round scores, player names and seat scores from the
 * deal held by Game.instance, orders the rows by outcome, and publishes them through the results
 * state. reset empties that list between games. onEndScoreClosed logs the close and then quits the
 * game.
 */
package app.score

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import app.ads.AnalyticsLogger
import app.jallalor.ai.MultiplayerGame
import app.multiplayer.Game
import app.nav.AppViewModel
import ui.theme.BadgeColor
import java.util.ArrayList

class EndScoreViewModel : ViewModel() {
  /**
   * Only this class assigns the state, and buildDealResults sets a new list rather than changing
   * the current one.
   */
  var results: MutableState<ArrayList<DealResult>> = mutableStateOf(ArrayList())
    private set
  private var statusText: MutableState<String> = mutableStateOf("")

  private var minRank = Int.MAX_VALUE


  /**
   * Clears the current list in place rather than assigning a new one, and puts minRank back to its
   * starting value.
   */
  fun reset() {
    results.value.clear()
    minRank = Int.MAX_VALUE
  }

  // One row per team; on a win the winning team comes first.
  fun buildDealResults() {
    val listResult = ArrayList<DealResult>()
    val gameState = Game.instance.deal
    // The cast throws ClassCastException if the current deal is not a MultiplayerGame, so this
    // must only be called for multiplayer deals.
    val game = gameState as MultiplayerGame

    // Index 0 of each score array belongs to the team of players 0 and 2, and index 1 to players 1
    // and 3, as the rows below pair them.
    val t0 = game.totalScores[0]
    val t1 = game.totalScores[1]
    val l0 = game.roundScores[0]
    val l1 = game.roundScores[1]
    val players = game.players

    // With no config the base is 0 and the coins writes below are skipped.
    val score = AppViewModel.instance.config.value?.coins ?: 0

    // A team wins only with a strictly greater total; equal totals, e.g. 30 and 30, go to the tie
    // branch.
    if (t0 > t1) {
      // Only a team-0 win or a tie changes coins: a win adds 2, e.g. 5 becomes 7.
      AppViewModel.instance.config.value?.coins = score + 2
      // The winning row gets a green badge and rankVariation 2; each row carries both partners'
      // names, colours and seat scores looked up through toAbsoluteIndex.
      listResult.add(
        DealResult(
          players[0].name,
          players[2].name,
          players[0].nameColor,
          players[2].nameColor,
          t0,
          l0,
          BadgeColor.Green,
          game.seats[game.toAbsoluteIndex(0)].score,
          game.seats[game.toAbsoluteIndex(2)].score,
          2
        )
      )
      // The losing row gets a red badge and rankVariation -1.
      listResult.add(
        DealResult(
          players[1].name,
          players[3].name,
          players[1].nameColor,
          players[3].nameColor,
          t1,
          l1,
          BadgeColor.Red,
          game.seats[game.toAbsoluteIndex(1)].score,
          game.seats[game.toAbsoluteIndex(3)].score,
          -1
        )
      )
    } else if (t1 > t0) {
      // When team 1 wins, the same rows are built with the teams swapped, and coins stay
      // unchanged.
      listResult.add(
        DealResult(
          players[1].name,
          players[3].name,
          players[1].nameColor,
          players[3].nameColor,
          t1,
          l1,
          BadgeColor.Green,
          game.seats[game.toAbsoluteIndex(1)].score,
          game.seats[game.toAbsoluteIndex(3)].score,
          2
        )
      )
      listResult.add(
        DealResult(
          players[0].name,
          players[2].name,
          players[0].nameColor,
          players[2].nameColor,
          t0,
          l0,
          BadgeColor.Red,
          game.seats[game.toAbsoluteIndex(0)].score,
          game.seats[game.toAbsoluteIndex(2)].score,
          -1
        )
      )
    } else {
      // A tie adds 1 coin, e.g. 5 becomes 6.
      AppViewModel.instance.config.value?.coins = score + 1
      // On a tie both rows get a yellow badge and rankVariation 1, with team 1 listed first.
      listResult.add(
        DealResult(
          players[1].name,
          players[3].name,
          players[1].nameColor,
          players[3].nameColor,
          t1,
          l1,
          BadgeColor.Yellow,
          game.seats[game.toAbsoluteIndex(1)].score,
          game.seats[game.toAbsoluteIndex(3)].score,
          1
        )
      )
      listResult.add(
        DealResult(
          players[0].name,
          players[2].name,
          players[0].nameColor,
          players[2].nameColor,
          t0,
          l0,
          BadgeColor.Yellow,
          game.seats[game.toAbsoluteIndex(0)].score,
          game.seats[game.toAbsoluteIndex(2)].score,
          1
        )
      )
    }
    // Publishes the rows by replacing the state's value.
    results.value = listResult
  }

  class DealResult(
    val username1: String,
    val username2: String,
    val usernameColor1: String,
    val usernameColor2: String,
    val score: Int,
    private val variation: Int,
    val color: BadgeColor,
    val rank1: Int,
    val rank2: Int,
    val rankVariation: Int
  )

  fun onEndScoreClosed() {
    AnalyticsLogger.getInstance().logEvent("did_close_end_score_view")
    /**
     * The close event is logged first, and then the game is quit with the deal's ready value.
     */
    Game.instance.quitGame(Game.instance.deal.ready)
  }
}
