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

    /**
     * Tournament and Multiplayer seats carry the server score (GamePlayer.rank); a Friendly AI
     * seat carries its level there instead, and offline seats none.
     */
    fun hasTrophies(): Boolean {
        return this == Tournament || this == Multiplayer
    }
}
