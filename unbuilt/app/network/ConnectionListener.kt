/*
 * Callbacks for a realtime connection: decoded messages, connection opened, connection lost.
 */
package app.network

interface ConnectionListener {
    fun onMessage(message: HashMap<String, Any>)
    fun onConnected()
    fun onDisconnected(intentional: Boolean = false)
}
