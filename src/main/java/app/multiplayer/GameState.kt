/*
 * Lists the game modes and tells which of them run over the network: Tournament, Multiplayer and
 * Friendly.
 */
package app.multiplayer

enum class GameState {
    Menu,
    Quick,
    Ranked,
    Tournament,
    Multiplayer,
    Friendly;

    fun isOnline(): Boolean {
        when(this) {
            Menu->return false
            Quick->return false
            Ranked->return false
            Tournament->return true
            Multiplayer->return true
            Friendly->return true
        }
    }
}
