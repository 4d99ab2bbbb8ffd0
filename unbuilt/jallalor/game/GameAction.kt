/*
 * Represents one game action, built either directly from its fields or by parsing an incoming
 * message map. The message constructor reads the event name and the sender, and resolves the
 * sender to a raw seat through GameSession. It then fills type, value and cards according to the
 * event, turning card values into Card objects through CardListMapper and the Dealer. describe
 * gives a one-line text form, isSameAs compares two actions field by field, and isActionTypeValid
 * tells whether the type is one of the gameplay moves.
 */
package jallalor.game

import app.gameboard.Card
import app.gameboard.Dealer

class GameAction {
    /**
     * Both constructors assign type on every path, including the fallback to Unknown, so reading
     * it after construction cannot hit an uninitialised lateinit.
     */
    lateinit var type: ActionType
    /**
     * Stays -1 when the message has no event or no sender.
     */
    var playerIndex: Int = -1
        private set
    /**
     * -1 means no value, and describe leaves it out. Bid, draw and take default to 0 when their
     * field is missing, while play defaults to -1.
     */
    var value: Int = -1
    var cards: ArrayList<Card> = ArrayList()
        private set
    /**
     * Set only by a "play" message that carries return_card.
     */
    var returnCards: ArrayList<Card>? = null
    var index: Int? = null

    /**
     * Set only when parsing a "disconnect" message.
     */
    var master: String? = null
        private set

    var playerId: String? = null
        private set

    constructor(
        type: ActionType,
        playerIndex: Int = -1,
        value: Int = -1,
        cards: ArrayList<Card> = ArrayList()
    ) {
        this.type = type
        this.playerIndex = playerIndex
        this.value = value
        this.cards = cards
    }

    constructor(
        message: HashMap<String, Any>, gameDeal: GameSession, gameDeck: Dealer
    ) {
        // The sender is read from "player", falling back to "from". Without both an event and a
        // sender, the action becomes Unknown.
        val event = message["event"] as? String
        var player =  message["player"] as? String
        if (player == null)
            player =  message["from"] as? String
        if (event != null && player != null) {
            // indexOfPlayer locates the sender, and toRawSeat converts that index to the raw seat
            // kept in playerIndex.
            this.playerIndex = gameDeal.toRawSeat(gameDeal.indexOfPlayer(player))
            this.index = message["index"] as? Int
            this.playerId = player
            // Events not listed here leave the action Unknown.
            when (event) {
                "bid" -> {
                    this.type = ActionType.Bid
                    this.value = message["bid"] as? Int ?: 0
                }

                "draw" -> {
                    val cardValue = (message["card"] as? Int)
                    // Only a Boolean true counts as a cancel; a missing or non-Boolean entry gives
                    // a plain Draw.
                    val cancel = (message["cancel"] as? Boolean == true)
                    this.type = if (cancel) ActionType.CancelDraw else ActionType.Draw
                    // A draw with no card value keeps an empty card list.
                    if (cardValue != null) {
                        val cards = CardListMapper.toCards(arrayListOf(cardValue), gameDeck)
                        this.cards = cards
                    }
                    this.value = message["pos"] as? Int ?: 0
                }

                "pass" -> this.type = ActionType.Pass

                "play" -> {
                    var cardValues = message["cards"] as? ArrayList<Int>
                    val cardValue = message["card"] as? Int
                    val cancel = message["cancel"] as? Boolean == true
                    val returnCardValue = message["return_card"] as? Int
                    // The play is valid when either a "cards" list or a single "card" is present.
                    // A play with neither becomes Unknown but still gets an empty card list and
                    // its pos.
                    val isValid =
                        cardValues != null || cardValue != null
                    if (isValid) {
                        this.type = if (cancel) ActionType.CancelPlay else ActionType.Play
                    } else {
                        this.type = ActionType.Unknown
                    }
                    if (returnCardValue != null) {
                        this.returnCards =
                            CardListMapper.toCards(arrayListOf(returnCardValue), gameDeck)
                    }
                    // "cards" takes precedence over "card": cards [3, 7] together with card 9
                    // gives two cards. A lone card is wrapped in a one-element list.
                    if (cardValues == null)
                        cardValues = if (cardValue != null) arrayListOf(cardValue) else ArrayList()
                    this.cards =
                        CardListMapper.toCards(cardValues, gameDeck)
                    this.value = message["pos"] as? Int ?: -1
                }

                "swap" -> {
                    // A swap requires the cards list; without it the action is Unknown and cards
                    // stays empty.
                    var cardValues: ArrayList<Int>? = message["cards"] as? ArrayList<Int>
                    if (cardValues != null) {
                        this.type = ActionType.Swap
                        this.cards =
                            CardListMapper.toCards(cardValues, gameDeck)
                    } else {
                        this.type = ActionType.Unknown
                    }
                }

                "take" -> {
                    this.type = ActionType.Take
                    // The chosen colour is carried in value, and is 0 when absent.
                    this.value = message["color"] as? Int ?: 0
                }

                "ready" -> {
                    this.type = ActionType.Ready
                }

                "disconnect" -> {
                    this.type = ActionType.Disconnect
                    this.master = message["master"] as? String
                    // Records whether it is the local player's turn at the moment of parsing: 1 if
                    // so, 0 otherwise.
                    this.value = if (gameDeal.isMyTurn()) 1 else 0
                }

                "connect" -> {
                    this.type = ActionType.Connect
                }

                else -> this.type = ActionType.Unknown
            }

        } else {
            this.type = ActionType.Unknown
        }
    }

    /**
     * Produces text such as "event play player: 2 cards - A - B value: 3". Cards, value and index
     * are added only when the list is non-empty, value is not -1 and index is non-null.
     */
    fun describe(): String {
        var text = "event ${this.type.value} player: ${this.playerIndex}"
        if (!this.cards.isEmpty()) {
            text += " cards"
            for (c in this.cards)
                text += (" - ${c.label()}")
        }
        if (this.value != -1)
            text += " value: ${this.value}"
        if (this.index != null)
            text += " index: ${this.index!!}"
        return text
    }

    /**
     * master and playerId are not compared. Card lists compare by ArrayList equality, element by
     * element in order.
     */
    fun isSameAs(rhs: GameAction): Boolean {
        return this.type == rhs.type &&
                this.playerIndex == rhs.playerIndex &&
                this.value == rhs.value &&
                this.cards == rhs.cards &&
                this.returnCards == rhs.returnCards &&
                this.index == rhs.index
    }

    /**
     * Only gameplay moves pass. Unknown, PlayDone, CardSent, Disconnect, Connect, DealReady,
     * DealEndReady, ExchangeAnimDone and SimpleTap all return false.
     */
    fun isActionTypeValid(): Boolean {
        return when (this.type) {
            ActionType.Draw,
            ActionType.CancelDraw,
            ActionType.CancelPlay,
            ActionType.Play,
            ActionType.Swap,
            ActionType.Take,
            ActionType.Bid,
            ActionType.Pass,
            ActionType.Ready -> true
            else -> false
        }
    }
}
