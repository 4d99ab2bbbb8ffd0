/*
 * Lists the kinds of game action, each paired with the string used for it in messages. fromValue
 * maps such a string back to its entry, or returns null when none matches.
 */
package jallalor.game

enum class ActionType(val value: String) {
    Unknown("unknown"),
    Draw("draw"),
    CancelDraw("cancelDraw"),
    CancelPlay("cancelPlay"),
    Bid("bid"),
    Take("take"),
    Play("play"),
    PlayDone("playDone"),
    Swap("swap"),
    CardSent("cardSent"),
    Ready("ready"),
    Pass("pass"),
    Disconnect("disconnect"),
    DealReady("dealReady"),
    DealEndReady("dealEndReady"),
    ExchangeAnimDone("exchangeAnimDone"),
    SimpleTap("simpleTap"),
    Connect("connect");

    companion object {
        fun fromValue(value: String): ActionType? {
            return ActionType.values().find { it.value == value }
        }
    }
}
