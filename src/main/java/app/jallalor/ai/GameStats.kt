/*
 * Counts games played and won, deals played, capots and total score in private shared preferences,
 * keeping separate online and local sets, and derives win rate and average score per deal from
 * them. One shared instance is reached through the companion, and initPreferences must run first
 * because every property reads preferences directly. addStat picks the online or local counter
 * from the current game's state and does nothing once the game is over (deal.ready). Each setter
 * writes through apply, so an increment is a read followed by an asynchronous write.
 */
package app.jallalor.ai

import android.content.Context
import android.content.SharedPreferences
import app.multiplayer.Game

class GameStats {

    companion object {
        /**
         * The holder object is only initialized on first access, so the single GameStats is
         * created lazily and shared by every caller.
         */
        val instance: GameStats by lazy { GameStatsHolder.gameStats }
    }

    private object GameStatsHolder {
        val gameStats = GameStats()
    }

    /**
     * Set by initPreferences; reading or writing any counter before that throws because this
     * lateinit property is still uninitialized.
     */
    lateinit var preferences: SharedPreferences

    fun initPreferences(context: Context) {
        preferences = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE)
    }

    /**
     * Adds value to the counter named by stat; for example, addStat("TOTAL_SCORE", 162) in an
     * online game raises ONLINE_TOTAL_SCORE by 162, and unrecognized names change nothing.
     */
    fun addStat(stat: String, value: Int = 1) {

        if(Game.instance.deal.ready)
            return

        if(Game.instance.state.isOnline()) {
            when(stat) {
                "GAME_PLAYED" -> onlineGamesPlayed += value
                "GAME_WON" -> onlineGamesWon += value
                "NUMBER_DEAL_PLAYED" -> onlineDealsPlayed += value
                "NUMBER_CAPOT" -> onlineCapotCount += value
                "TOTAL_SCORE" -> onlineTotalScore += value
            }
        } else {
            when(stat) {
                "GAME_PLAYED" -> localGamesPlayed += value
                "GAME_WON" -> localGamesWon += value
                "NUMBER_DEAL_PLAYED" -> localDealsPlayed += value
                "NUMBER_CAPOT" -> localCapotCount += value
                "TOTAL_SCORE" -> localTotalScore += value
            }
        }
    }

    /**
     * Stored counters read as 0 when their key has never been written.
     */
    var onlineGamesPlayed: Int
        get() = preferences.getInt("ONLINE_GAME_PLAYED", 0)
        set(value) = preferences.edit().putInt("ONLINE_GAME_PLAYED", value).apply()

    var localGamesPlayed: Int
        get() = preferences.getInt("LOCAL_GAME_PLAYED", 0)
        set(value) = preferences.edit().putInt("LOCAL_GAME_PLAYED", value).apply()


    var onlineDealsPlayed: Int
        get() = preferences.getInt("ONLINE_NUMBER_DEAL_PLAYED", 0)
        set(value) = preferences.edit().putInt("ONLINE_NUMBER_DEAL_PLAYED", value).apply()

    var localDealsPlayed: Int
        get() = preferences.getInt("LOCAL_NUMBER_DEAL_PLAYED", 0)
        set(value) = preferences.edit().putInt("LOCAL_NUMBER_DEAL_PLAYED", value).apply()


    var onlineCapotCount: Int
        get() = preferences.getInt("ONLINE_NUMBER_CAPOT", 0)
        set(value) = preferences.edit().putInt("ONLINE_NUMBER_CAPOT", value).apply()

    var localCapotCount: Int
        get() = preferences.getInt("LOCAL_NUMBER_CAPOT", 0)
        set(value) = preferences.edit().putInt("LOCAL_NUMBER_CAPOT", value).apply()

    var onlineGamesWon: Int
        get() = preferences.getInt("ONLINE_GAME_WON", 0)
        set(value) = preferences.edit().putInt("ONLINE_GAME_WON", value).apply()

    var localGamesWon: Int
        get() = preferences.getInt("LOCAL_GAME_WON", 0)
        set(value) = preferences.edit().putInt("LOCAL_GAME_WON", value).apply()

    /**
     * Percentage of games won; for example, 3 wins over 12 games gives 25.0, and zero games
     * returns 0 instead of dividing by zero.
     */
    val onlineWinRate: Float
        get() {
            val games = onlineGamesPlayed
            val wins = onlineGamesWon

            return if(games == 0 || wins == 0) 0f
            else (wins*100f)/games
        }

    val localWinRate: Float
        get() {
            val games = localGamesPlayed
            val wins = localGamesWon

            return if(games == 0 || wins == 0) 0f
            else (wins * 100f) / games
        }

    var onlineTotalScore: Int
        get() = preferences.getInt("ONLINE_TOTAL_SCORE", 0)
        set(value) = preferences.edit().putInt("ONLINE_TOTAL_SCORE", value).apply()

    var localTotalScore: Int
        get() = preferences.getInt("LOCAL_TOTAL_SCORE", 0)
        set(value) = preferences.edit().putInt("LOCAL_TOTAL_SCORE", value).apply()


    /**
     * Integer mean of total score per deal played, truncated; for example, 1000 over 6 deals gives
     * 166.
     */
    val onlineAverageScore: Int
        get() {
            val games = onlineDealsPlayed
            val wins = onlineTotalScore

            return if(games == 0 || wins == 0) 0
            else wins/games
        }

    val localAverageScore: Int
        get() {
            val games = localDealsPlayed
            val wins = localTotalScore

            return if(games == 0 || wins == 0) 0
            else wins/games
        }

    /**
     * Writes each local key back to 0 and leaves the online counters untouched.
     */
    fun resetLocalStats() {
        localGamesPlayed = 0
        localDealsPlayed = 0
        localGamesWon = 0
        localCapotCount = 0
        localTotalScore = 0
    }

    fun resetOnlineStats() {
        onlineGamesPlayed = 0
        onlineDealsPlayed = 0
        onlineGamesWon = 0
        onlineCapotCount = 0
        onlineTotalScore = 0
    }

    /**
     * Reads as false until the setting has been stored.
     */
    val isAutoFinish: Boolean
        get() = preferences.getBoolean("AUTO_FINISH", false)

    // ---------------- GAME:
    val maxScore: Int
        get() = preferences.getInt("MAX_SCORE", 1000)
}
