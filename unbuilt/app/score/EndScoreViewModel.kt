package app.score

import androidx.lifecycle.l0_2
import app.ads.AnalyticsLogger
import app.model.MultiplayerGame
import app.multiplayer.Game
import app.nav.AppViewModel
import app.theme.ResultColor
import c0.u0_2
import c0.y1_2
import java.util.ArrayList

class EndScoreViewModel : l0_2() {
  var results: u0_2<ArrayList<DealResult>> = y1_2.h(ArrayList())
    private set
  private var statusText: u0_2<String> = y1_2.h("")

  private var minRank = Int.MAX_VALUE


  fun reset() {
    results.value.clear()
    minRank = Int.MAX_VALUE
  }

  // One row per team; on a win the winning team comes first.
  fun buildDealResults() {
    val listResult = ArrayList<DealResult>()
    val gameState = Game.getInstance().getCurrentDeal()
    // Throws ClassCastException if the current deal is not a MultiplayerGame.
    val game = gameState as MultiplayerGame

    // Index 0 is the team of players 0 and 2, index 1 the team of players 1 and 3.
    val t0 = game.getTotalScores()[0]
    val t1 = game.getTotalScores()[1]
    val l0 = game.getRoundScores()[0]
    val l1 = game.getRoundScores()[1]
    val players = game.getPlayers()

    // With no config the base is 0 and the setPoints calls below are skipped.
    val score = AppViewModel.getInstance().getConfig().value?.getPoints() ?: 0

    if (t0 > t1) {
      // Only a team-0 win or a tie changes points: a win adds 2, e.g. 5 becomes 7.
      AppViewModel.getInstance().getConfig().value?.setPoints(score + 2)
      listResult.add(
        DealResult(
          players[0].name,
          players[2].name,
          players[0].getUsernameColor(),
          players[2].getUsernameColor(),
          t0,
          l0,
          ResultColor.Green,
          game.getSeats()[game.toAbsoluteIndex(0)].getRank(),
          game.getSeats()[game.toAbsoluteIndex(2)].getRank(),
          2
        )
      )
      listResult.add(
        DealResult(
          players[1].name,
          players[3].name,
          players[1].getUsernameColor(),
          players[3].getUsernameColor(),
          t1,
          l1,
          ResultColor.Red,
          game.getSeats()[game.toAbsoluteIndex(1)].getRank(),
          game.getSeats()[game.toAbsoluteIndex(3)].getRank(),
          -1
        )
      )
    } else if (t1 > t0) {
      listResult.add(
        DealResult(
          players[1].name,
          players[3].name,
          players[1].getUsernameColor(),
          players[3].getUsernameColor(),
          t1,
          l1,
          ResultColor.Green,
          game.getSeats()[game.toAbsoluteIndex(1)].getRank(),
          game.getSeats()[game.toAbsoluteIndex(3)].getRank(),
          2
        )
      )
      listResult.add(
        DealResult(
          players[0].name,
          players[2].name,
          players[0].getUsernameColor(),
          players[2].getUsernameColor(),
          t0,
          l0,
          ResultColor.Red,
          game.getSeats()[game.toAbsoluteIndex(0)].getRank(),
          game.getSeats()[game.toAbsoluteIndex(2)].getRank(),
          -1
        )
      )
    } else {
      // A tie adds 1; team 1 is listed first and both rows get yellow and rank variation 1.
      AppViewModel.getInstance().getConfig().value?.setPoints(score + 1)
      listResult.add(
        DealResult(
          players[1].name,
          players[3].name,
          players[1].getUsernameColor(),
          players[3].getUsernameColor(),
          t1,
          l1,
          ResultColor.Yellow,
          game.getSeats()[game.toAbsoluteIndex(1)].getRank(),
          game.getSeats()[game.toAbsoluteIndex(3)].getRank(),
          1
        )
      )
      listResult.add(
        DealResult(
          players[0].name,
          players[2].name,
          players[0].getUsernameColor(),
          players[2].getUsernameColor(),
          t0,
          l0,
          ResultColor.Yellow,
          game.getSeats()[game.toAbsoluteIndex(0)].getRank(),
          game.getSeats()[game.toAbsoluteIndex(2)].getRank(),
          1
        )
      )
    }
    // Replaces the list, whereas reset() clears the current one in place.
    results.value = listResult
  }

  /**
   * variation carries the round score; rankVariation is 2 for the winner, -1 for the loser, 1 on a
   * tie.
   */
  class DealResult(
    val username1: String,
    val username2: String,
    val usernameColor1: String,
    val usernameColor2: String,
    val score: Int,
    private val variation: Int,
    val color: ResultColor,
    val rank1: Int,
    val rank2: Int,
    val rankVariation: Int
  )

  fun onEndScoreClosed() {
    AnalyticsLogger.getInstance().logEvent("did_close_end_score_view")
    Game.getInstance().setCurrentDeal(Game.getInstance().getCurrentDeal().nextDeal())
  }
}
