/*
 * Keeps one OkHttp WebSocket and hands its events to one ConnectionListener. connect reads the
 * stored token, builds an authenticated request and opens the socket with this object as the
 * OkHttp listener. OkHttp then calls onOpen, onMessage, onClosing, onClosed and onFailure on its
 * own thread, and most of them post their work to the main looper. That work updates the connected
 * flag, notifies the listener and, when the server drops, shows a message and quits the game. A
 * 401 failure refreshes the token and reconnects to the stored host.
 */
package app.network

import android.app.Application
import android.os.Handler
import android.os.Looper
import app.ads.AnalyticsLogger
import app.utils.JsonUtils
import app.viewmodel.AppViewModel
import jallalor.game.GameController
import com.google.gson.reflect.TypeToken
import com.velteno.jallalor.R
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.Locale

/*
@ Singleton
 */
class RealtimeClient: WebSocketListener() {
    /**
     * Replaced on every connect; onFailure without a response compares against this field to
     * ignore sockets that are no longer current.
     */
    private var webSocket : WebSocket? = null
    /**
     * Set true only in onOpen's main-thread post; onClosed reads it to decide whether to report a
     * lost server.
     */
    private var connected = false
    private var listener: ConnectionListener? = null

    companion object {
        val instance: RealtimeClient by lazy { SingletonHolder.instance }
    }

    fun clearConnected(){
        connected = false
    }

    /**
     * Adds the "action" key to the caller's map before encoding; if no socket exists, nothing is
     * sent.
     */
    fun send(action: EventType, params: HashMap<String, Any>){
        params["action"] = action.wireName
        val message = JsonUtils.instance.toJson(params)
        println("message sent: " + message)
        webSocket?.send(message)
    }

    fun setListener(delegate: ConnectionListener?) {
        listener = delegate
    }

    fun getListener(): ConnectionListener? {
        return listener
    }

    /**
     * Answers from whether a listener is attached, not from the connected flag.
     */
    fun isConnected (): Boolean {
        return listener != null
    }

    fun removeListener(){
        listener = null
    }

    /**
     * Kept so the 401 path in onFailure can reconnect to the same URL.
     */
    private var host: String = ""

    /**
     * With no cached token, no socket is opened, but the listener and host are still stored.
     */
    fun connect(delegate: ConnectionListener, host: String, retryNumber: Int = 0) {
        this.webSocket?.cancel()
        this.webSocket = null
        connected = false
        listener = delegate
        this.host = host
        val accountRepository = AccountRepository.instance
        val token = accountRepository.cache.getToken()
        if (token != null) {
            val client = OkHttpClient.Builder()
                .build()
            val request = Request.Builder()
                .url(host).header("Authorization", token)
                .header("Platform", "android")
                .header("Game", "JALLALOR".lowercase(Locale.ROOT))
                .header(
                    "App-Version",
                    "2.1.19".replace(".dev", "").replace(".prod", "")
                )
            // The default retryNumber of 0 omits this header, as does the reconnect after a token
            // refresh.
            if (retryNumber != 0)
                request.header("Index", retryNumber.toString())
            this.webSocket = client.newWebSocket(request.build(), this)
        }
    }

    fun disconnect(delay: Double = 0.0) {
        // onClosing and onClosed recognise code 4242 and skip the lost-server handling.
        webSocket?.close(4242, null)
        connected = false
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosed(webSocket, code, reason)
        AnalyticsLogger.instance.logDebug("onClosed $reason code $code")


        // This close came from disconnect, so the listener is told directly on the OkHttp thread,
        // with no post.
        if (code == 4242)
        {
            clearConnected()
            listener?.onDisconnected()
            return
        }

        if (listener == null) {
            clearConnected()
            return
        }
        // If onClosing posted first, that post has already cleared connected, so the message,
        // quitGame and onDisconnected don't run twice.
        Handler(Looper.getMainLooper()).post {
            // Captured before clearing so onDisconnected fires only if this post still saw the
            // connection as up.
            val wasConnected = connected
            if (connected) {
                AppViewModel.instance.displaySnackMessage(
                    AppViewModel.instance.getApplication<Application>().getString(R.string.SERVER_LOST)
                )
                GameController.instance.quitGame(GameController.instance.deal.isFinished())
            }
            clearConnected()
            if (wasConnected)
                listener?.onDisconnected()
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        super.onClosing(webSocket, code, reason)
        AnalyticsLogger.instance.logDebug("onClosing $reason code $code")
        if (code == 4242)
            return
        if (listener == null)
            return
        // This post runs whether or not connected was set, and it notifies the listener before
        // clearing the flag.
        Handler(Looper.getMainLooper()).post {
            listener?.onDisconnected()
            clearConnected()
            AppViewModel.instance.displaySnackMessage(
                AppViewModel.instance.getApplication<Application>().getString(R.string.SERVER_LOST)
            )
            GameController.instance.quitGame(GameController.instance.deal.isFinished())
        }
   }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        super.onFailure(webSocket, t, response)
        if (response != null) {
            AnalyticsLogger.instance.logDebug("onFailure ${response.message}")
            if (response.code == 401) {

                // runBlocking holds the OkHttp callback thread until the launched refresh
                // finishes.
                runBlocking {
                    launch{
                        val result = AccountRepository.instance.refreshToken()

                        // A null result counts as a failed refresh. Success reconnects the current
                        // listener to the stored host with retryNumber 0.
                        if (result?.isSuccessful ?: false) {
                            getListener()?.let { connect(it, host) }
                        } else {
                            Handler(Looper.getMainLooper()).post {
                                clearConnected()
                                getListener()?.onDisconnected()
                            }
                        }
                    }
                }
            }
            else {
                // Any other HTTP failure only clears the flag and notifies the listener.
                Handler(Looper.getMainLooper()).post {
                    clearConnected()
                    listener?.onDisconnected()
                }
            }
        } else {
            // Skips callbacks from a socket that connect has already replaced, and callbacks that
            // arrive when no one is listening.
            if(listener == null || webSocket !== this.webSocket)
                return
            AnalyticsLogger.instance.logDebug("onFailure no response ${t.message}")
            Handler(Looper.getMainLooper()).post {
                clearConnected()
                // Only this path passes true for intentional; every other path uses the default
                // false.
                listener?.onDisconnected(true)
            }
        }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        super.onMessage(webSocket, text)
        // Decoding and delivery both run on the main thread, in the same order as the other posted
        // callbacks.
        Handler(Looper.getMainLooper()).post {
            val gson = JsonUtils.instance
            val message: HashMap<String, Any> = gson
                .fromJson(
                    text,
                    object : TypeToken<HashMap<String, Any>>() {}
                )
            println("message received: $text")
            listener?.onMessage(message)
        }
    }

    override fun onOpen(webSocket: WebSocket, response: Response) {
        super.onOpen(webSocket, response)
        Handler(Looper.getMainLooper()).post {
            connected = true
            listener?.onConnected()
        }
    }

    private object SingletonHolder {
        val instance = RealtimeClient()
    }

}
