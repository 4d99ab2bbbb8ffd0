/*
 * Holds one player's saved state as written by GameSave.save(): score, index, take, jallalorCards,
 * name, and the hand as parallel lists of rank ordinals and encoded colors.
 */
package app.jallalor.state

import com.google.gson.JsonObject

class PlayerSnapshot {
    var score: Int = 0
    var playerIndex: Int = 0
    var take: Int = 0
    var jallalorCards: Int = 0

    var name: String = ""
    val handValue: ArrayList<Int> = arrayListOf()
    val handColor: ArrayList<Int> = arrayListOf()

    /**
     * All seven keys must be present or nothing is read. The hand lists are only appended to, so a
     * snapshot should be loaded once, and GameSave.isValid() rejects lists of unequal length.
     */
    fun loadFromJson(json: JsonObject) {
        if (
            !json.has("score") || json.get("score") == null ||
            !json.has("playerIndex") || json.get("playerIndex") == null ||
            !json.has("name") || json.get("name") == null ||
            !json.has("handValue") || json.get("handValue") == null ||
            !json.has("handColor") || json.get("handColor") == null ||
            !json.has("take") || json.get("take") == null ||
            !json.has("jallalorCards") || json.get("jallalorCards") == null
        ) {
            return
        }

        score = json.get("score").asInt
        take = json.get("take").asInt
        jallalorCards = json.get("jallalorCards").asInt
        playerIndex = json.get("playerIndex").asInt

        name = json.get("name").asString

        val handArr = json.get("handValue").asJsonArray
        if (handArr.isJsonNull || !handArr.isJsonArray) return

        for (h in handArr) {
            handValue.add(h.asInt)
        }

        val cardArr = json.get("handColor").asJsonArray
        if (cardArr.isJsonNull || !cardArr.isJsonArray) return
        for (h in cardArr) {
            handColor.add(h.asInt)
        }
    }
}
