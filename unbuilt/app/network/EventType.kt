/*
 * Names the kinds of game event, each with a fixed lowercase string.
 */
package app.network

enum class EventType(val wireName: String) {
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
  Announce("announce");
}
