/*
 * Callbacks through which SocketService reports messages, connection and disconnection.
 */
package app.session

interface MatchEventListener {
    fun onMessage(message: HashMap<String, Any>)
    fun onConnected()
    fun onDisconnected(retry: Boolean = false)
}
