/*
 * Keeps a game in progress as one JSON string under the "gameSave" key of the app's private shared
 * preferences. start copies the current multiplayer game (team scores, trick history, players and
 * their hands) into the fields and writes the Gson serialisation of this object; pause clears the
 * running flag and removes the key; loadSaved reads the string back and rebuilds an instance
 * through loadFromJson. Gson writes fields under their own names by default, so the keys
 * loadFromJson requires are the private field names. isValid checks the ranges of the restored
 * values.
 */
package app.jallalor.ai

import android.app.Application
import android.content.Context
import app.multiplayer.Game
import app.nav.AppViewModel
import cards.Card
import cards.GameSave
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/** SavedGame hold all data in json format associated with a game state.
 * The json is only loaded when all the expected keys are present.
 */
class SavedGame: GameSave {

    companion object {
        // load the saved game from the shared preferences
        fun loadSaved(): SavedGame {
            AppViewModel.instance.getApplication<Application>().baseContext
            val context = AppViewModel.instance.getApplication<Application>()
            val sharedPref = context.getSharedPreferences(
                context.applicationInfo.name, Context.MODE_PRIVATE)
            // With no stored string there is no save, and a fresh instance with defaults is
            // returned, whose isRunning is false.
            val jsonString: String = sharedPref.getString("gameSave", null) ?: return SavedGame()
            val gson = Gson()
            // JsonParser().parse throws on malformed text, and asJsonObject throws when the root
            // is not an object.
            val json = JsonParser().parse(jsonString).asJsonObject
            return if (json.isJsonNull || !json.isJsonObject) SavedGame()
            else SavedGame().apply{ loadFromJson(json)}
        }
    }

    /**
     * Set true only by start or by a loaded save; pause sets it false, as does a player entry that
     * is not a JSON object during loading.
     */
    private var hasCurrentGame = false
    private var dealerIndex = -1
    private var currentPlayer = 0
    private var gameType = "Quick"
    private var maxPoints = 100
    /**
     * Stays Long.MIN_VALUE until setDelay or a load stores a value; time returns it unchanged.
     */
    private var seed = Long.MIN_VALUE
    private var nbRandomAsked = 0
    private var playerArray = ArrayList<PlayerState>()
    /**
     * One list of card sortKey values per trick; pointsHistory holds one list per entry of the
     * game's trickIndices. isValid expects 4 and 2 values per list.
     */
    private var roundHistory = ArrayList<ArrayList<Int>>()
    private var pointsHistory = ArrayList<ArrayList<Int>>()
    /**
     * Two slots, one per team. Loading writes them by index, so a JSON array longer than two
     * throws ArrayIndexOutOfBoundsException and a shorter one leaves the remaining slots
     * unchanged.
     */
    private var teamScore = intArrayOf(0, 0)
    private var teamRoundScore = intArrayOf(0, 0)
    private var teamRoundAnnounce = intArrayOf(0, 0)
    private var teamRoundMadeTrick = booleanArrayOf(false, false)

    // load the properties from a Json object
    fun loadFromJson (json: JsonObject) {
        // All fourteen keys must be present; if any is missing the object keeps its current
        // values.
        if (json.has("hasCurrentGame") && json.get("hasCurrentGame") != null &&
            json.has("dealerIndex") && json.get("dealerIndex") != null &&
            json.has("currentPlayer") && json.get("currentPlayer") != null &&
            json.has("gameType") && json.get("gameType") != null &&
            json.has("maxPoints") && json.get("maxPoints") != null &&
            json.has("seed") && json.get("seed") != null &&
            json.has("nbRandomAsked") && json.get("nbRandomAsked") != null &&
            json.has("roundHistory") && json.get("roundHistory") != null &&
            json.has("pointsHistory") && json.get("pointsHistory") != null &&
            json.has("playerArray") && json.get("playerArray") != null &&
            json.has("teamScore") && json.get("teamScore") != null &&
            json.has("teamRoundScore") && json.get("teamRoundScore") != null &&
            json.has("teamRoundAnnounce") && json.get("teamRoundAnnounce") != null &&
            json.has("teamRoundMadeTrick") && json.get("teamRoundMadeTrick") != null
        ) {
            // Taken from the JSON first, then forced to false below if the player array cannot be
            // read.
            hasCurrentGame = json.get("hasCurrentGame").asBoolean
            dealerIndex = json.get("dealerIndex").asInt
            currentPlayer = json.get("currentPlayer").asInt
            gameType = json.get("gameType").asString
            maxPoints = json.get("maxPoints").asInt
            seed = json.get("seed").asLong
            nbRandomAsked = json.get("nbRandomAsked").asInt
            var tmpArray = json.get("teamScore").asJsonArray
            tmpArray.forEachIndexed { index, i ->
                teamScore[index] = i.asInt
            }
            tmpArray = json.get("teamRoundScore").asJsonArray
            tmpArray.forEachIndexed { index, i ->
                teamRoundScore[index] = i.asInt
            }
            tmpArray = json.get("teamRoundAnnounce").asJsonArray
            tmpArray.forEachIndexed { index, i ->
                teamRoundAnnounce[index] = i.asInt
            }
            var tmpBoolArray = json.get("teamRoundMadeTrick").asJsonArray
            tmpBoolArray.forEachIndexed { index, i ->
                teamRoundMadeTrick[index] = i.asBoolean
            }

            var array = json.get("roundHistory").asJsonArray
            // The histories are cleared before refilling, so loading replaces rather than appends.
            roundHistory.clear()
            array.forEach {
                val list = ArrayList<Int>()
                it.asJsonArray.forEach{ card ->
                    list.add(card.asInt)
                }
                roundHistory.add(list)
            }
            array = json.get("pointsHistory").asJsonArray
            pointsHistory.clear()
            array.forEach {
                val list = ArrayList<Int>()
                it.asJsonArray.forEach{ card ->
                    list.add(card.asInt)
                }
                pointsHistory.add(list)
            }
            val playerArray = json.get("playerArray").asJsonArray
            if (!playerArray.isJsonNull && playerArray.isJsonArray) {
                this.playerArray.clear()
                playerArray.forEach {
                    val pl = PlayerState()
                    // A non-object entry stops loading at once: the players read so far stay and
                    // the save is marked not running. An entry missing keys is still added with
                    // default values, and its empty name then fails isValid.
                    if (it.isJsonNull || !it.isJsonObject) {
                        hasCurrentGame = false
                        return
                    }
                    val p = it.asJsonObject
                    pl.loadFromJson(p)
                    this.playerArray.add(pl)
                }
            } else
                hasCurrentGame = false
        }
    }

    // set values of properties based on the game current state and save them
    override fun start() {
        // Set before serialising, so the stored JSON reports a running game.
        hasCurrentGame = true
        val currentGame: Game = Game.instance
        // The deal must be a MultiplayerGame and the rule a TargetScoreRule; otherwise these casts
        // throw ClassCastException.
        val multigame = (currentGame.deal as MultiplayerGame)
        gameType = currentGame.state.name
        dealerIndex = multigame.pendingIndex
        currentPlayer = multigame.turnCount
        // Fresh lists replace earlier ones, so calling start again does not add to an older
        // snapshot.
        roundHistory = ArrayList()
        pointsHistory = ArrayList()
        playerArray = ArrayList()
        maxPoints = (currentGame.currentRule as TargetScoreRule).targetScore
        // copyOf keeps later changes to the game's arrays out of the saved values.
        teamScore = multigame.totalScores.copyOf()
        teamRoundScore = multigame.roundPoints.copyOf()
        teamRoundAnnounce = multigame.declarationPoints.copyOf()
        teamRoundMadeTrick = multigame.announced.copyOf()
        multigame.tricks.forEach {
            val list = ArrayList<Int>()
            it.forEach{ card ->
                list.add(card.sortKey)
            }
            roundHistory.add(list)
        }
        multigame.trickIndices.forEach {
            val list = ArrayList<Int>()
            it.forEach{ idx ->
                list.add(idx)
            }
            pointsHistory.add(list)
        }
        multigame.players.forEach {
            val pl = PlayerState()
            pl.setScore(it.score2)
            pl.setTake((it as GamePlayer).announcedValue)
            pl.setJallalorCards(it.jallalorState)
            pl.setPlayerIndex(it.seat)
            pl.setName(it.name)
            // Each card becomes two entries. A card with suit ordinal 2 and sortOrder 1 gives
            // colour 12, which isValid accepts, while sortOrder 2 would give 22, which it rejects.
            it.hand.discards.forEach { card ->
                pl.getHandValue().add(card.rank.ordinal)
                pl.getHandColor().add(card.suit.ordinal + card.sortOrder * 10)
            }
            playerArray.add(pl)
        }
        AppViewModel.instance.getApplication<Application>().baseContext
        val context = AppViewModel.instance.getApplication<Application>()
        val sharedPref = context.getSharedPreferences(
            context.applicationInfo.name, Context.MODE_PRIVATE)
        with (sharedPref.edit()) {
            val gson = Gson()
            // Gson serialises this instance's fields, and commit writes synchronously before start
            // returns.
            putString("gameSave", gson.toJson(this@SavedGame))
            commit()
        }
    }

    override fun stop() {
        super.stop()
    }

    override fun pause() {
        // Clearing the flag and deleting the key means a later loadSaved returns a default
        // instance.
        hasCurrentGame = false
        AppViewModel.instance.getApplication<Application>().baseContext
        val context = AppViewModel.instance.getApplication<Application>()
        val sharedPref = context.getSharedPreferences(
            context.applicationInfo.name, Context.MODE_PRIVATE)
        with (sharedPref.edit()) {
            val gson = Gson()
            remove("gameSave")
            commit()
        }
    }

    // to fulfil the GameSave interface
    override val time: Long
        get() = seed
    /**
     * Stores the argument as the seed that time returns.
     */
    override fun setDelay(milliSeconds: Long) {
        seed = milliSeconds
    }
    /**
     * Saved and restored with the seed as nbRandomAsked.
     */
    override var count: Int
        get() = nbRandomAsked
        set(value) { nbRandomAsked = value }
    override val label: String
        get() = gameType
    override val isRunning: Boolean
        get() = hasCurrentGame
    fun setHasCurrentGame(value: Boolean){
        hasCurrentGame = value
    }
    fun getDealerIndex(): Int {
        return dealerIndex
    }
    fun getCurrentPlayer(): Int {
        return currentPlayer
    }
    fun setGameType(typeOfGame: String){
        gameType = typeOfGame
    }
    fun getMaxPoints(): Int {
        return maxPoints
    }
    fun getPlayers(): ArrayList<PlayerState> {
        return playerArray
    }
    fun getRoundHistory(): ArrayList<ArrayList<Int>> {
        return roundHistory
    }
    fun getPointsHistory(): ArrayList<ArrayList<Int>> {
        return pointsHistory
    }
    fun getTeamScore(): IntArray {
        return teamScore
    }
    fun getTeamRoundScore(): IntArray {
        return teamRoundScore
    }
    fun getTeamRoundAnnounce(): IntArray {
        return teamRoundAnnounce
    }
    fun getTeamRoundMadeTrick(): BooleanArray {
        return teamRoundMadeTrick
    }
    // this function tries to make sure all values are legal.
    fun isValid(): Boolean{
        // Four seats are assumed: dealer, current player and every player index must lie in 0..3.
        if (dealerIndex < 0 || dealerIndex >= 4) return false
        if (playerArray.size != 4) return false
        playerArray.forEach {
            if (it.getScore() < 0) return false
            // A take must lie between -1 and 13 inclusive.
            if (it.getPlayerIndex() < 0 || it.getPlayerIndex() >= 4 || it.getTake() < -1 || it.getTake() > 13 ) return false
            if (it.getName().isEmpty()) return false
            if (it.getHandValue().size != it.getHandColor().size) return false
            for (i in 0 until it.getHandValue().size) {
                // A colour is a suit ordinal, or one plus 10. With 4 suits, 2 and 12 pass, while 5
                // and 25 fail.
                if (it.getHandColor()[i] !in 0 until Card.Suit.values().size && it.getHandColor()[i] - 10 !in 0 until Card.Suit.values().size) return false
                // Each hand value must be a valid rank ordinal.
                if (Card.Rank.values().size <= it.getHandValue()[i]) return false
            }
        }
        if (currentPlayer < 0 || currentPlayer >= 4) return false
        // Only a negative target is rejected; a target of 0 passes.
        if (maxPoints < 0) return false
        // Each trick holds four cards and each scored deal its two team scores; empty histories pass.
        roundHistory.forEach {
            if (it.size != 4)
                return false
        }
        pointsHistory.forEach {
            if (it.size != 2)
                return false
        }
        return true
    }
}
