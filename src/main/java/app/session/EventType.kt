/*
 * Lists the kinds of game action, each paired with the lowercase string held in value.
 */
package app.session

enum class EventType(val value: String) {
    Fill("fill"),
    Swap("swap"),
    Draw("draw"),

    Play("play"),
    Ready("ready"),
    End("end"),
    React("react"),

    Pass("pass"),
    Bid("bid"),
    Take("take"),

    Join("join"),

    Next("next"),

    Announce("announce")
}
