/*
 * A playing card pairing a suit with a rank, with values derived from them: an image name, a deck
 * position and a sort key. The image name is built once in init from suit, rank and the global
 * deck type setting, so changing that setting later does not rename existing cards. Equality
 * compares rank, suit and sortOrder, but not index or imageName.
 */
package cards

import app.settings.GameSettings

open class Card(val color: Card.Suit, val value: Card.Rank) {

    enum class Suit {
        Club,
        Diamond,
        Spade,
        Heart
    }

    fun describe(): String {
        return value.toString() + " de " + color.toString()
    }

    enum class Rank {
        Joker,
        One,
        Two,
        Three,
        Four,
        Five,
        Six,
        Seven,
        Height,
        Nine,
        Ten,
        Jack,
        Queen,
        King
    }

    private fun updateImageName() {
        var tempName: String = when (color) {
            Suit.Club -> "t"
            Suit.Diamond -> "k"
            Suit.Heart -> "c"
            Suit.Spade -> "p"
        }
        // Ranks without a letter use their ordinal, so Seven of Club with the English deck gives
        // "t7_en" and Ten gives "t10_en".
        tempName += when (value) {
            Rank.Queen -> "d"
            Rank.King -> "r"
            Rank.Joker -> if (this.color == Suit.Heart || this.color == Suit.Diamond) "jor" else "jon"
            Rank.Jack -> "v"
            Rank.One -> "a"
            else -> value.ordinal.toString()
        }
        tempName += when (GameSettings.instance.deckType) {
            GameSettings.DeckType.English -> "_en"
            GameSettings.DeckType.French -> "_fr"
            GameSettings.DeckType.Simple -> "_si"
        }
        imageName = tempName
    }

    val suit: Suit get() = color
    val rank: Rank get() = value

    var index: Int = 0
    lateinit var imageName: String
    var sortOrder = 0

    init {
        updateImageName()
    }

    override fun equals(other: Any?): Boolean =
        (other is Card) && value == other.value && color == other.color && sortOrder == other.sortOrder

    /**
     * Regular cards take 0 to 51, for example Two of Diamond is (2 - 1) * 4 + 1 = 5; Jokers follow
     * at 13 * 4 + suit, so 52 to 55.
     */
    open val deckIndex: Int get() = if (value == Rank.Joker) (Rank.values().size - 1) * Suit.values().size + color.ordinal else (value.ordinal - 1) * Suit.values().size + color.ordinal
    /**
     * sortOrder outranks suit, which outranks rank; ranks stay below 100 and suits below 10, so
     * Heart King with sortOrder 1 gives 1000 + 300 + 13 = 1313.
     */
    val sortKey: Int get() = sortOrder * 1000 + color.ordinal * 100 + value.ordinal

}
