/*
 * Keeps one OkHttp WebSocket to the game server, sending actions as JSON maps and passing received
 * messages, opens and closes to a single MatchEventListener. connect must come first: it cancels
 * any earlier socket, stores the listener and host, and needs a cached login token. The
 * reconnecting flag is set when the socket opens and is read on a later unexpected close to decide
 * whether the user is told the server was lost and the game is quit. Most callbacks are posted to
 * the main looper before they touch the listener, game or UI.
 */
package app.session

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.json.GsonProvider
import app.multiplayer.Game
import app.nav.AppViewModel
import com.google.gson.reflect.TypeToken
import com.velteno.jallalor.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class SocketService : WebSocketListener() {

    /**
     * The instance is created once, on first access to Holder; the lazy companion property below
     * only wraps it.
     */
    private object Holder {
        private val instance = SocketService()

        fun getInstance(): SocketService {
            return instance
        }
    }

    companion object {
        val instance by lazy {
            Holder.getInstance()
        }
    }

    // ------------------------------------------------------------------
    // - Properties
    // ------------------------------------------------------------------

    private var webSocket: WebSocket? = null
    /**
     * True from onOpen until the next reset, so onClosing can tell a dropped live session from one
     * that never opened.
     */
    private var reconnecting = false
    var listener: MatchEventListener? = null

    /**
     * Kept so that a 401 failure can reconnect to the same endpoint after logging in again.
     */
    private var host = ""

    // ------------------------------------------------------------------
    // - Lifecycle
    // ------------------------------------------------------------------

    fun resetReconnecting() {
        reconnecting = false
    }

    /**
     * Writes the "action" key into the caller's map, replacing any existing value; when no socket
     * exists, send is skipped and nothing reports it.
     */
    fun send(action: EventType, params: HashMap<String, Any>) {
        params["action"] = action.value
        val json = GsonProvider.getGson().toJson(params)
        println("message sent: $json")
        webSocket?.send(json)
    }

    /**
     * When no token is cached this returns without opening, but the old socket is already
     * cancelled and the listener and host already replaced.
     */
    fun connect(delegate: MatchEventListener, host: String, i: Int = 0) {
        webSocket?.cancel()
        webSocket = null
        reconnecting = false
        this.listener = delegate
        this.host = host

        val token = NetworkService.instance.cache.getAccessToken() ?: return
        val client = OkHttpClient.Builder().build()
        val request = Request.Builder()
                .url(host)
                .header("Authorization", token)
                .header("Platform", "android")
                .header("Game", "JALLALOR".lowercase())
                .header("App-Version", "2.1.7".replace(".dev", "")
                        .replace(".prod", ""))
        // With the default i = 0 the Index header is left out entirely.
        if (i != 0) {
            request.header("Index", i.toString())
        }
        // Opening is asynchronous; the outcome arrives through the overrides below, with this
        // object as the listener.
        webSocket = client.newWebSocket(request.build(), this)
    }

    // 4242 is the close code used for a deliberate disconnect
    fun disconnect(@Suppress("UNUSED_PARAMETER") delay: Double = 0.0) {
        // onClosing and onClosed both recognise 4242 and skip the lost-server handling.
        webSocket?.close(4242, null)
        reconnecting = false
    }

    fun clearListener() {
        this.listener = null
    }

    fun hasListener(): Boolean {
        return this.listener != null
    }

    // ------------------------------------------------------------------
    // - OkHttp listener
    // ------------------------------------------------------------------

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        // For a deliberate close the listener is notified directly on the OkHttp thread, not
        // posted to the main thread.
        if (code == 4242) {
            resetReconnecting()
            listener?.onDisconnected()
            return
        }
        // if our listener is null, just close
        if (listener == null) {
            resetReconnecting()
            return
        }
        // Otherwise, report the lost connection on the main thread
        Handler(Looper.getMainLooper()).post {
            if (reconnecting) {
                val appContext = AppViewModel.instance
                appContext.displaySnackMessage(appContext.getApplication<Application>().getString(R.string.SERVER_LOST))
                Game.instance.quitGame(Game.instance.deal.ready)
            }
            resetReconnecting()
            listener?.onDisconnected()
        }
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        // A close already handled by onClosing has reset reconnecting, so nothing is repeated here.
        if (code == 4242 || listener == null) { return }
        Handler(Looper.getMainLooper()).post {
            if (!reconnecting) return@post
            listener?.onDisconnected()
            resetReconnecting()
            val appContext = AppViewModel.instance
            appContext.displaySnackMessage(appContext.getApplication<Application>().getString(R.string.SERVER_LOST))
            Game.instance.quitGame(Game.instance.deal.ready)
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)

        if (response != null) {
            if (response.code == 401) {
                // Unauthorized: log in again, then reconnect with the stored host
                runBlocking {
                    launch {
                        val deferredResult = NetworkService.instance.login()
                        if (deferredResult != null && deferredResult.isSuccessful) {
                            listener?.let { connect(it, host) }
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                resetReconnecting()
                                listener?.onDisconnected()
                            }
                        }
                    }
                }
            } else {
                Handler(Looper.getMainLooper()).post {
                    resetReconnecting()
                    listener?.onDisconnected()
                }
            }
        } else {
            // A null response means no HTTP reply arrived, and onDisconnected(true) is passed so
            // the listener may retry.
            if (listener != null) {
                Handler(Looper.getMainLooper()).post {
                    resetReconnecting()
                    listener?.onDisconnected(true)
                }
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        Handler(Looper.getMainLooper()).post {
            // Gson parses the text on the main thread; GsonProvider gives whole numbers as Int (or
            // Long), other numbers as Double, and nested objects as HashMap.
            val map = GsonProvider.getGson().fromJson<HashMap<String, Any>>(text, object : TypeToken<HashMap<String, Any>>() {})
            println("message received: $text")
            listener?.onMessage(map)
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        Handler(Looper.getMainLooper()).post {
            // Set on the main thread, the same thread where the posted close handler later reads
            // it.
            reconnecting = true
            listener?.onConnected()
        }
    }
}
