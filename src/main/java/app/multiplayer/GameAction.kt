/*
 * Builds a typed game action either directly from a type, seat and cards, or from a decoded socket
 * message map. The message constructor reads the event name and the sender. It maps the sender to
 * a seat through MultiplayerGame and resolves card ids into Card objects with toDealCards and the
 * Deck. describe, sameAs and isValidAction then read the filled fields.
 */
package app.multiplayer

import cards.Card
import cards.Deck

class GameAction {
    lateinit var type: ActionType
    var player = -1
        private set
    /**
     * Id of the event in the session's history: read from the message, set when the event is
     * sent, or read back from a stored history; null until then.
     */
    var index: Int? = null
    /**
     * Its meaning depends on type: the bid for Bid, a position for Draw and Play, a color for
     * Take, and a host flag for Disconnect; describe treats -1 as absent.
     */
    var value = -1
    var cards = arrayListOf<Card>()
        private set
    var master: String? = null
        private set
    var returnCards: ArrayList<Card>? = null
    var playerName: String? = null
        private set

    /**
     * Used for locally made actions: index, master, returnCards and playerName stay null here.
     */
    constructor(type: ActionType, playerIndex: Int = -1, value: Int = -1, cards: ArrayList<Card> = arrayListOf<Card>())
    {
        this.type = type
        this.player = playerIndex
        this.value = value
        this.cards = cards
    }

    constructor(message: HashMap<String, Any>, gameDeal: MultiplayerGame, gameDeck: Deck)
    {
        val event = message["event"] as? String
        // The sender is read from player, or from from when player is missing.
        var sender = message["player"] as? String
        if (sender == null) {
            sender = message["from"] as? String
        }
        // Without both an event name and a sender, the action becomes Unknown and no other field
        // is read.
        if (event != null && sender != null) {
            player = gameDeal.toRelativeIndex(gameDeal.indexOfPlayer(sender))
            index = message["index"] as? Int
            playerName = sender

            when (event) {
                "bid" -> {
                    type = ActionType.Bid
                    value = message["bid"] as? Int ?: 0
                }
                "disconnect" -> {
                    type = ActionType.Disconnect
                    master = message["master"] as? String
                    // Records whether the local side is host when the disconnect arrives: 1 if so,
                    // 0 otherwise.
                    value = if (gameDeal.host) 1 else 0
                }
                "ready" -> {
                    type = ActionType.Ready
                }
                "connect" -> {
                    type = ActionType.Connect
                }
                "draw" -> {
                    val card = message["card"] as? Int
                    val cancel = message["cancel"] as? Boolean
                    // Only an explicit true makes it a cancel; a missing cancel counts as a plain
                    // draw.
                    if (cancel == true) {
                        type = ActionType.CancelDraw
                    } else {
                        type = ActionType.Draw
                    }
                    if (card != null) {
                        cards = toDealCards(arrayListOf(card), gameDeck)
                    }
                    value = message["pos"] as? Int ?: 0
                }
                "pass" -> {
                    type = ActionType.Pass
                }
                "play" -> {
                    var cardsPlayed = message["cards"] as? ArrayList<Int>
                    val card = message["card"] as? Int
                    val cancel = message["cancel"] as? Boolean
                    val returnCard = message["return_card"] as? Int
                    // The type is Play or CancelPlay when either a cards list or a single card is
                    // present; with neither it is Unknown, though return_card and pos are still
                    // read.
                    if (cardsPlayed != null || card != null) {
                        if (cancel == true) {
                            type = ActionType.CancelPlay
                        } else {
                            type = ActionType.Play
                        }
                    } else {
                        type = ActionType.Unknown
                    }
                    if (returnCard != null) {
                        returnCards = toDealCards(arrayListOf(returnCard), gameDeck)
                    }
                    // A lone card 12 becomes the list [12], so cards holds one Card; a cards list,
                    // when present, wins over card.
                    if (cardsPlayed == null && card != null) {
                        cardsPlayed = arrayListOf<Int>(card)
                    }
                    if (cardsPlayed != null) {
                        cards = toDealCards(cardsPlayed, gameDeck)
                    }
                    value = message["pos"] as? Int ?: -1
                }
                "take" -> {
                    type = ActionType.Take
                    value = message["color"] as? Int ?: 0
                }
                "swap" -> {
                    val newCards = message["cards"] as? ArrayList<Int>
                    if (newCards != null) {
                        type = ActionType.Swap
                        cards = toDealCards(newCards, gameDeck)
                    } else {
                        type = ActionType.Unknown
                    }
                }
                else -> {
                    type = ActionType.Unknown
                }
            }
        } else {
            type = ActionType.Unknown
        }
    }

    fun describe(): String {
        // Produces text such as "event bid player: 2 value: 80", adding the cards, value and index
        // only when they are set.
        var text = "event ${type.label} player: $player"
        if (!cards.isEmpty()) {
            text = "$text cards"
            for (card in cards) {
                text = "$text - ${card.describe()}"
            }
        }
        if (value != -1) {
            text = "$text value: $value"
        }
        if (index != null) {
            text = "$text index: $index"
        }
        return text
    }

    fun sameAs(rhs: GameAction): Boolean {
        // master and playerName are ignored; cards and returnCards use list equality, so card
        // order matters.
        return  type == rhs.type &&
                player == rhs.player &&
                value == rhs.value &&
                cards == rhs.cards &&
                returnCards == rhs.returnCards &&
                index == rhs.index
    }

    fun isValidAction(): Boolean {
        // Only moves made inside a deal, plus Ready, count; Unknown, Connect, Disconnect and the
        // animation signals return false.
        when (type) {
            ActionType.Bid,
            ActionType.Swap,
            ActionType.Take,
            ActionType.Pass,
            ActionType.Play,
            ActionType.Ready,
            ActionType.Draw,
            ActionType.CancelPlay,
            ActionType.CancelDraw -> {
                return true
            }
            else -> return false
        }
    }
}
