/*
 * Names the kinds of game action, each carrying the label that describe prints; find maps a label
 * back to its constant.
 */
package app.multiplayer

enum class ActionType(val label: String) {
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


    companion object Finder {
        /**
         * A linear scan with case-sensitive matching, so "draw" gives Draw while "Draw" gives
         * null.
         */
        fun find(value: String): ActionType?{
            for (type in values()) {
                if (type.label == value) {
                    return type
                }
            }
            return null
        }
    }
}
