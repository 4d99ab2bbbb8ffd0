/*
 * Holds one player's saved state: score, seat index, take, jallalor card count, name, and the hand
 * as two parallel integer lists. SavedGame.start fills it through the setters and by appending to
 * the lists returned by the hand getters, and SavedGame.loadFromJson fills it from a saved JSON
 * object. Entry i of the two lists describes the same card: a rank ordinal in handValue, and a
 * colour in handColor equal to the suit ordinal plus ten times the card's sortOrder.
 */
package app.jallalor.ai

import com.google.gson.JsonObject

// players containers for the information needed to store player data in saved game
class PlayerState{
    private var score: Int = 0
    private var playerIndex: Int = 0
    private var take: Int = 0
    private var jallalorCards: Int = 0
    private var name: String = ""
    /**
     * SavedGame.isValid rejects a player whose two hand lists differ in size.
     */
    private var handValue = ArrayList<Int>()
    private var handColor = ArrayList<Int>()

    /**
     * Returns the live list, not a copy, so SavedGame.start builds the hand by adding to it
     * directly.
     */
    fun getHandValue():ArrayList<Int>  {
        return handValue
    }
    fun getHandColor():ArrayList<Int>  {
        return handColor
    }
    fun setScore(s: Int) {
        score = s
    }
    fun setName(s: String) {
        name = s
    }
    fun setTake(t: Int) {
        take = t
    }
    fun setPlayerIndex(p: Int) {
        playerIndex = p
    }
    fun setJallalorCards(i: Int) {
        jallalorCards = i
    }
    fun getName(): String {
        return name
    }
    fun getScore(): Int {
        return score
    }
    fun getTake(): Int {
        return take
    }
    fun getJallalorCards(): Int {
        return jallalorCards
    }
    fun getPlayerIndex(): Int {
        return playerIndex
    }
    /**
     * Nothing is assigned unless all seven keys are present; otherwise the defaults stay (0, empty
     * name, empty lists). Hand entries are appended to whatever the lists already hold.
     */
    fun loadFromJson (json: JsonObject) {
        if (json.has("score") && json.get("score") != null &&
            json.has("playerIndex") && json.get("playerIndex") != null &&
            json.has("name") && json.get("name") != null &&
            json.has("handValue") && json.get("handValue") != null &&
            json.has("handColor") && json.get("handColor") != null &&
            json.has("take") && json.get("take") != null &&
            json.has("jallalorCards") && json.get("jallalorCards") != null
            ) {
            score = json.get("score").asInt
            take = json.get("take").asInt
            jallalorCards = json.get("jallalorCards").asInt
            playerIndex = json.get("playerIndex").asInt
            name = json.get("name").asString
            var handV = json.get("handValue").asJsonArray
            if ( !handV.isJsonNull && handV.isJsonArray ) {
                handV.forEach { handValue.add(it.asInt) }
                // handColor is read only inside the handValue branch, so the two lists are filled
                // together.
                handV = json.get("handColor").asJsonArray
                if ( !handV.isJsonNull && handV.isJsonArray )
                    handV.forEach { handColor.add(it.asInt) }
            }
        }
    }
}
