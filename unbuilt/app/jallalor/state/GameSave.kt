/*
 * Persists the running card game as one JSON string under the "gameSave" key of the app's private
 * SharedPreferences and rebuilds it later. save() copies the GameController's deal, rule and
 * players into this object's fields, then lets Gson serialize the whole object, so the JSON keys
 * are the Kotlin field names. loadFromJson() reads those same names back, and isValid()
 * range-checks the result before it is used. load() is the read entry point: when nothing is
 * stored it yields an empty save, otherwise it feeds the parsed object to loadFromJson(). clear()
 * drops the stored string and marks the in-memory copy as having no game.
 */
package app.jallalor.state

import android.content.Context
import app.gameboard.Card
import app.gameboard.SavableGame
import app.viewmodel.AppViewModel
import jallalor.game.GameController
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class GameSave : SavableGame {
    companion object {
        fun load(): GameSave {
            AppViewModel.instance.application.baseContext
            val context: Context = AppViewModel.instance.application
            // The preferences file is named after applicationInfo.name; save() and clear() open it
            // the same way, and all three must agree or they would touch different stores.
            val prefs = context.getSharedPreferences(
                context.applicationInfo.name,
                Context.MODE_PRIVATE
            )
            // A missing entry gives a fresh instance whose hasCurrentGame is false.
            val gs = prefs.getString("gameSave", null) ?: return GameSave()

            Gson()
            // Gson's JsonParser raises on malformed text, and asJsonObject raises when the root is
            // not an object, so such input throws instead of falling back to an empty save.
            val jsonObj = JsonParser().parse(gs).asJsonObject
            if (!jsonObj.isJsonNull && jsonObj.isJsonObject) {
                val save = GameSave()
                save.loadFromJson(jsonObj)
                return save
            }
            return GameSave()
        }
    }

    /**
     * The seed and its counter are set only through applySeed(), assignRandomCount() and the JSON;
     * save() leaves them unchanged, so they must be assigned before save() to be persisted.
     */
    private var seed: Long = Long.MIN_VALUE
    private var nbRandomAsked: Int = 0

    /**
     * Public and writable, unlike the other state: save() sets it true, clear() sets it false and
     * loadFromJson() copies the stored value.
     */
    var hasCurrentGame: Boolean = false
    var currentPlayer: Int = 0
        private set
    var gameType: String = "Quick"
    var dealerIndex: Int = -1
        private set
    var maxPoints: Int = 100
        private set
    var playerArray: ArrayList<PlayerSnapshot> = arrayListOf()
        private set
    var roundHistory: ArrayList<ArrayList<Int>> = arrayListOf()
        private set
    var pointsHistory: ArrayList<ArrayList<Int>> = arrayListOf()
        private set
    /**
     * Each team array holds one slot per team; loadFromJson() writes into these existing arrays by
     * index, so a stored array may hold at most two entries.
     */
    var teamScore: IntArray = intArrayOf(0, 0)
        private set
    var teamRoundScore: IntArray = intArrayOf(0, 0)
        private set
    var teamRoundAnnounce: IntArray = intArrayOf(0, 0)
        private set
    var teamRoundMadeTrick: BooleanArray = booleanArrayOf(false, false)
        private set

    override fun hasGame(): Boolean = hasCurrentGame

    override fun gameKind(): String = gameType

    override fun seedValue(): Long = seed
    override fun applySeed(seed: Long) { this.seed = seed }
    override fun randomCount(): Int = nbRandomAsked
    override fun assignRandomCount(count: Int) { nbRandomAsked = count }

    /**
     * Needs GameController.instance.deal to be a MultiplayerGame, currentRule a ScoreGameRule and
     * every player a GamePlayer; otherwise a cast throws ClassCastException before anything is
     * written.
     */
    override fun save() {
        hasCurrentGame = true

        val gameController = GameController.instance
        val g = gameController.deal as MultiplayerGame

        gameType = gameController.state.name
        dealerIndex = g.dealerIndex
        currentPlayer = g.currentPlayer
        // The histories and the player list are replaced by new lists so that repeated saves do
        // not accumulate entries.
        roundHistory = arrayListOf<ArrayList<Int>>()
        pointsHistory = arrayListOf<ArrayList<Int>>()
        playerArray = arrayListOf()
        maxPoints = (gameController.currentRule as ScoreGameRule).targetScore

        teamScore = g.totalScores
        teamRoundScore = g.roundPoints
        teamRoundAnnounce = g.meldPoints
        teamRoundMadeTrick = g.announced

        // record round and points history
        for (round in g.tricks) {
            // Each trick is stored as a list of Card.code values in play order.
            val roundHistoryValue = arrayListOf<Int>()
            for (card in round) {
                roundHistoryValue.add(card.code)
            }
            roundHistory.add(roundHistoryValue)
        }
        for (points in g.trickIndexes) {
            val pointsHistoryValue = arrayListOf<Int>()
            for (point in points) {
                pointsHistoryValue.add(point)
            }
            pointsHistory.add(pointsHistoryValue)
        }
        // record player scores and remaining hand
        for (player in g.players) {
            val snapshot = PlayerSnapshot()
            snapshot.score = player.getPoints()
            snapshot.take = (player as GamePlayer).trumpChoice
            snapshot.jallalorCards = player.jallalorState
            snapshot.playerIndex = player.getIndex()
            snapshot.name = player.getName()

            for (card in player.hand.cards()) {
                snapshot.handValue.add(card.rank.ordinal)
                // The color is the suit ordinal plus ten per variant: suit ordinal 2 with variant
                // 1 is stored as 12, and isValid() accepts only a variant of 0 or 1.
                snapshot.handColor.add(card.suit.ordinal + card.variant * 10)
            }
            playerArray.add(snapshot)
        }

        // persist the save in the shared preferences
        AppViewModel.instance.application.baseContext
        val context: Context = AppViewModel.instance.application
        val prefs = context.getSharedPreferences(
            context.applicationInfo.name,
            Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        // Because Gson serializes the fields reflectively, renaming a property changes its JSON
        // key, and older saves then fail the key check in loadFromJson(). commit() writes
        // synchronously and blocks the caller until the write finishes.
        editor.putString("gameSave", Gson().toJson(this))
        editor.commit()
    }

    override fun clear() {
        // Only the flag is reset; the other fields keep the last snapshot in memory.
        hasCurrentGame = false

        // remove the persisted save from the shared preferences
        AppViewModel.instance.application.baseContext
        val context: Context = AppViewModel.instance.application
        val prefs = context.getSharedPreferences(
            context.applicationInfo.name,
            Context.MODE_PRIVATE
        )
        val editor = prefs.edit()
        Gson()
        editor.remove("gameSave")
        editor.commit()
    }

    /**
     * All fourteen keys must exist. If any one is missing, the method returns before touching a
     * field, so a fresh instance stays without a game.
     */
    fun loadFromJson(json: JsonObject) {
        if (
            !json.has("hasCurrentGame") || json.get("hasCurrentGame") == null ||
            !json.has("dealerIndex") || json.get("dealerIndex") == null ||
            !json.has("currentPlayer") || json.get("currentPlayer") == null ||
            !json.has("gameType") || json.get("gameType") == null ||
            !json.has("maxPoints") || json.get("maxPoints") == null ||
            !json.has("seed") || json.get("seed") == null ||
            !json.has("nbRandomAsked") || json.get("nbRandomAsked") == null ||
            !json.has("roundHistory") || json.get("roundHistory") == null ||
            !json.has("pointsHistory") || json.get("pointsHistory") == null ||
            !json.has("playerArray") || json.get("playerArray") == null ||
            !json.has("teamScore") || json.get("teamScore") == null ||
            !json.has("teamRoundScore") || json.get("teamRoundScore") == null ||
            !json.has("teamRoundAnnounce") || json.get("teamRoundAnnounce") == null ||
            !json.has("teamRoundMadeTrick") || json.get("teamRoundMadeTrick") == null
        ) {
            return
        }

        hasCurrentGame = json.get("hasCurrentGame").asBoolean
        dealerIndex = json.get("dealerIndex").asInt
        currentPlayer = json.get("currentPlayer").asInt
        gameType = json.get("gameType").asString
        maxPoints = json.get("maxPoints").asInt
        seed = json.get("seed").asLong
        nbRandomAsked = json.get("nbRandomAsked").asInt

        // Fewer stored entries leave the remaining slots at their earlier values.
        val teamScoreArr = json.get("teamScore").asJsonArray
        for (i in 0..<teamScoreArr.count()) {
            teamScore[i] = teamScoreArr.get(i).asInt
        }
        val teamRoundScoreArr = json.get("teamRoundScore").asJsonArray
        for (i in 0..<teamRoundScoreArr.count()) {
            teamRoundScore[i] = teamRoundScoreArr.get(i).asInt
        }
        val teamRoundAnnounceArr = json.get("teamRoundAnnounce").asJsonArray
        for (i in 0..<teamRoundAnnounceArr.count()) {
            teamRoundAnnounce[i] = teamRoundAnnounceArr.get(i).asInt
        }
        val teamRoundMadeTrickArr = json.get("teamRoundMadeTrick").asJsonArray
        for (i in 0..<teamRoundMadeTrickArr.count()) {
            teamRoundMadeTrick[i] = teamRoundMadeTrickArr.get(i).asBoolean
        }

        val roundHistoryValue = json.get("roundHistory").asJsonArray
        // Cleared first so that loading into the same instance replaces entries rather than
        // appending them.
        roundHistory.clear()
        for (round in roundHistoryValue) {
            val roundHistoryValue = arrayListOf<Int>()
            for (card in round.asJsonArray) {
                roundHistoryValue.add(card.asInt)
            }
            roundHistory.add(roundHistoryValue)
        }

        val pointsHistoryValue = json.get("pointsHistory").asJsonArray
        pointsHistory.clear()
        for (points in pointsHistoryValue) {
            val pointsHistoryValue = arrayListOf<Int>()
            for (point in points.asJsonArray) {
                pointsHistoryValue.add(point.asInt)
            }
            pointsHistory.add(pointsHistoryValue)
        }

        // hasCurrentGame has already been set from the JSON at this point, so these paths turn it
        // back off when the player data is unusable.
        val arr = json.get("playerArray").asJsonArray
        if (arr.isJsonNull || !arr.isJsonArray) {
            hasCurrentGame = false
            return
        }

        playerArray.clear()
        for (item in arr) {
            val playerSnap = PlayerSnapshot()
            // A non-object entry stops the load and keeps the players read so far.
            if (item.isJsonNull || !item.isJsonObject) {
                hasCurrentGame = false
                return
            }

            val playerObj = item.asJsonObject
            playerSnap.loadFromJson(playerObj)
            playerArray.add(playerSnap)
        }
    }

    /**
     * Checks the save against a four-seat game. The dealer, the current player and each player
     * index must be in 0..3, with exactly four snapshots, non-negative scores and maxPoints, take
     * in -1..13, a non-empty name and hand lists of equal length. Each stored trick row and points
     * row must have exactly four entries, while empty histories pass.
     */
    fun isValid(): Boolean {
        if (dealerIndex < 0 || dealerIndex >= 4) return false
        if (playerArray.size != 4) return false
        for (p in playerArray) {
            if (p.score < 0) return false
            if (p.playerIndex < 0 || p.playerIndex >= 4) return false
            if (p.take < -1 || p.take > 13) return false
            if (p.name.isEmpty()) return false
            if (p.handValue.size != p.handColor.size) return false
            for (i in 0..<p.handValue.size) {
                // A rank ordinal must be below the Card.Rank entry count; a color must give a
                // Card.Suit ordinal either directly or after subtracting ten.
                if (Card.Rank.entries.size <= p.handValue[i]) return false
                if (p.handColor[i] !in 0..<Card.Suit.entries.size && (p.handColor[i] - 10) !in 0..<Card.Suit.entries.size) return false
            }
        }

        if (currentPlayer < 0 || currentPlayer >= 4) return false
        if (maxPoints < 0) return false
        for (history in roundHistory) {
            if (history.size != 4) return false
        }
        for (history in pointsHistory) {
            if (history.size != 4) return false
        }

        return true
    }
}
