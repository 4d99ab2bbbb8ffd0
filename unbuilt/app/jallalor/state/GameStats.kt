/*
 * Persists the player's game statistics in a private shared-preferences file, keeping separate
 * integer counters for local and online play. The single lazily created instance needs initialize
 * to be called with a Context before any property is read, because every getter and setter goes
 * through the lateinit preferences. Derived values such as win rate and average score are
 * recomputed from the stored counters on each read. addStat reads a counter, adds to it and writes
 * it back, picking the local or online set from the GameController's state and doing nothing while
 * the session disables stats.
 */
package app.jallalor.state

import android.content.Context
import android.content.SharedPreferences
import jallalor.game.GameController

class GameStats {
  companion object {
    /**
     * The instance is built only on first access, through the holder object; Kotlin's lazy is
     * synchronized by default.
     */
    val instance: GameStats by lazy { SingletonHolder.gameStats }
  }

  private object SingletonHolder {
    val gameStats = GameStats()
  }

  fun initialize(context: Context) {
    preferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
  }
  /**
   * Reading or writing any stat before initialize throws UninitializedPropertyAccessException.
   */
  lateinit var preferences: SharedPreferences

  /**
   * Settings share the same file as the stats and fall back to their defaults when the key was
   * never written.
   */
  val maxScore get() = preferences.getInt("MAX_SCORE", 1000)

  val isAutoFinish get() = preferences.getBoolean("AUTO_FINISH", false)

  /**
   * Each setter commits with apply, so the zeroes reach memory at once and disk asynchronously.
   */
  fun resetLocalStats() {
    setLocalGamesPlayed(0)
    setLocalDealsPlayed(0)
    setLocalGameWon(0)
    setLocalCapots(0)
    setLocalTotalScore(0)
  }
  fun resetOnlineStats() {
    setOnlineGamesPlayed(0)
    setOnlineDealsPlayed(0)
    setOnlineGameWon(0)
    setOnlineCapots(0)
    setOnlineTotalScore(0)
  }

  val localGamesPlayed get() = preferences.getInt("LOCAL_GAME_PLAYED", 0)
  fun setLocalGamesPlayed(number: Int) = preferences.edit().putInt("LOCAL_GAME_PLAYED", number).apply()

  val localGamesWon get() = preferences.getInt("LOCAL_GAME_WON", 0)
  fun setLocalGameWon(number: Int) = preferences.edit().putInt("LOCAL_GAME_WON", number).apply()

  val localDealsPlayed get() = preferences.getInt("LOCAL_NUMBER_DEAL_PLAYED", 0)
  fun setLocalDealsPlayed(number: Int) = preferences.edit().putInt("LOCAL_NUMBER_DEAL_PLAYED", number).apply()

  /**
   * Percentage of games won, for example 3 won out of 12 played gives 25.0; it returns 0 when no
   * games were played, so it never divides by zero.
   */
  val localWinRate get() = preferences.getInt("LOCAL_GAME_PLAYED", 0).let { total ->
    if (total == 0) 0f else preferences.getInt("LOCAL_GAME_WON", 0).let { won ->
      if (won == 0) 0f else  ((won * 100f) / total.toFloat())
    }
  }

  val localCapots get() = preferences.getInt("LOCAL_NUMBER_CAPOT", 0)
  fun setLocalCapots(number: Int) = preferences.edit().putInt("LOCAL_NUMBER_CAPOT", number).apply()

  val localTotalScore get() = preferences.getInt("LOCAL_TOTAL_SCORE", 0)
  fun setLocalTotalScore(number: Int) = preferences.edit().putInt("LOCAL_TOTAL_SCORE", number).apply()

  /**
   * Integer mean score per deal, truncated: a total of 250 over 3 deals gives 83, and zero deals
   * gives 0.
   */
  val localAverageScore get() = preferences.getInt("LOCAL_NUMBER_DEAL_PLAYED", 0).let { deal ->
    if (deal == 0) 0 else preferences.getInt("LOCAL_TOTAL_SCORE", 0).let { total ->
      if (total == 0) 0 else (total / deal)
    }
  }

  val onlineGamesPlayed get() = preferences.getInt("ONLINE_GAME_PLAYED", 0)
  fun setOnlineGamesPlayed(number: Int) = preferences.edit().putInt("ONLINE_GAME_PLAYED", number).apply()

  val onlineGamesWon get() = preferences.getInt("ONLINE_GAME_WON", 0)
  fun setOnlineGameWon(number: Int) = preferences.edit().putInt("ONLINE_GAME_WON", number).apply()

  val onlineDealsPlayed get() = preferences.getInt("ONLINE_NUMBER_DEAL_PLAYED", 0)
  fun setOnlineDealsPlayed(number: Int) = preferences.edit().putInt("ONLINE_NUMBER_DEAL_PLAYED", number).apply()

  val onlineWinRate get() = preferences.getInt("ONLINE_GAME_PLAYED", 0).let { total ->
    if (total == 0) 0f else preferences.getInt("ONLINE_GAME_WON", 0).let { won ->
      if (won == 0) 0f else ((won * 100f) / total.toFloat())
    }
  }

  val onlineCapots get() = preferences.getInt("ONLINE_NUMBER_CAPOT", 0)
  fun setOnlineCapots(number: Int) = preferences.edit().putInt("ONLINE_NUMBER_CAPOT", number).apply()

  val onlineTotalScore get() = preferences.getInt("ONLINE_TOTAL_SCORE", 0)
  fun setOnlineTotalScore(number: Int) = preferences.edit().putInt("ONLINE_TOTAL_SCORE", number).apply()

  val onlineAverageScore get() = preferences.getInt("ONLINE_NUMBER_DEAL_PLAYED", 0).let { deal ->
    if (deal == 0) 0 else preferences.getInt("ONLINE_TOTAL_SCORE", 0).let { total ->
      if (total == 0) 0 else (total / deal)
    }
  }

  /**
   * Increment individual stats
   *
   * Online and local games are counted separately; nothing is recorded
   * while the current session excludes stats.
   *
   * @param stat the name of the statistic to increment
   * @param count the count value to increment by (default: 1)
   */
  fun addStat(stat: String, count: Int = 1) {
    // Inside run, session and state resolve on the controller, while the counters and setters
    // still resolve on this GameStats.
    GameController.instance.run {
      // This return leaves addStat itself, because run is inline.
      if (session.isStatsDisabled) return
      if (state.isOnline) {
        // The first when computes the new value and the second writes it under the same name; an
        // unknown stat name gives null, so nothing is written. For example, addStat("TOTAL_SCORE",
        // 80) with 400 stored writes 480.
        when (stat) {
          "GAME_PLAYED" -> onlineGamesPlayed + count
          "GAME_WON" -> onlineGamesWon + count
          "TOTAL_SCORE" -> onlineTotalScore + count
          "NUMBER_DEAL_PLAYED" -> onlineDealsPlayed + count
          "NUMBER_CAPOT" -> onlineCapots + count
          else -> null
        }?.also { value ->
          when (stat) {
            "GAME_PLAYED" -> setOnlineGamesPlayed(value)
            "GAME_WON" -> setOnlineGameWon(value)
            "TOTAL_SCORE" -> setOnlineTotalScore(value)
            "NUMBER_DEAL_PLAYED" -> setOnlineDealsPlayed(value)
            "NUMBER_CAPOT" -> setOnlineCapots(value)
          }
        }
      } else {
        // The same mapping for offline play, writing to the LOCAL_ keys.
        when (stat) {
          "GAME_PLAYED" -> localGamesPlayed + count
          "GAME_WON" -> localGamesWon + count
          "TOTAL_SCORE" -> localTotalScore + count
          "NUMBER_DEAL_PLAYED" -> localDealsPlayed + count
          "NUMBER_CAPOT" -> localCapots + count
          else -> null
        }?.also { value ->
          when (stat) {
            "GAME_PLAYED" -> setLocalGamesPlayed(value)
            "GAME_WON" -> setLocalGameWon(value)
            "TOTAL_SCORE" -> setLocalTotalScore(value)
            "NUMBER_DEAL_PLAYED" -> setLocalDealsPlayed(value)
            "NUMBER_CAPOT" -> setLocalCapots(value)
          }
        }
      }
    }
  }
}
