package app.session

import android.util.Log
import androidx.lifecycle.viewModelScope
import app.multiplayer.Game
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * Replays the server history up to currentIndex after a reconnect. Other messages are buffered
 * until the resume ends. The resume fails after 30 seconds, after the 16th disconnect, or when the
 * history conflicts with an event played locally.
 */
class AutoResumeManager(private val serverUrl: String, private val currentIndex: Int):
    MatchEventListener {

    private var retryCount = 0
    private var retrying = false
    private var connected = false
    private var success = false
    private var pendingMessages: ArrayList<HashMap<String, Any>> = arrayListOf()

    init {
        Log.d("Autoresume", "autoresume start")


        tryResume()

        // timer is automatically cancelled when viewmodel is destroyed
        val weakManager = WeakReference(this)
        Game.instance.extraSave?.viewModelScope?.launch {
            delay(30 * 1000)
            weakManager.get()?.let {
                if (!isSuccess()) {
                    it.finish(false)
                }
            }
        }
    }

    override fun onDisconnected(wasClean: Boolean) {
        if (connected) {
            Log.d("Autoresume", "disconnected after reco -> stop")
            finish(false)
        } else {
            // A disconnect while a retry is already scheduled is ignored, so only one delayed
            // tryResume is pending at a time.
            if (retrying) {
                Log.d("Autoresume", "autoresume disconected during willTryAfterDelay")
            } else {
                retryCount++
                // do not retry more than 15 times
                if (retryCount > 15) {
                    Log.d("Autoresume", "autoresume too many retry")
                    finish(false)
                } else {
                    Log.d("Autoresume", "autoresume retrying")
                    retrying = true
                    // timer is automatically cancelled when viewmodel is destroyed
                    val weakManager = WeakReference(this)
                    Game.instance.extraSave?.viewModelScope?.launch {
                        delay(1000)
                        weakManager.get()?.let { it.tryResume() }
                    }
                }
            }
        }
    }

    override fun onMessage(message: HashMap<String, Any>) {
        var shouldResume = false
        val action = message["event"] as? String ?: return

        if (action == "resume") {
            val history = message["history"] as? ArrayList<HashMap<String, Any>>
            Log.d("Autoresume", "autoresume history $history")

            val multiplayer = Game.instance.deal

            val events = multiplayer.parseEvents(history ?: arrayListOf())

            var end = currentIndex // resume game up to currentIndex


            // from -1 (replay) or 0 (simulation)
            val rango = multiplayer.eventQueue.round

            // A copy is iterated, so changes to multiplayer.pendingSends during the loops below do
            // not affect them.
            val pendingSends = ArrayList(multiplayer.pendingSends)

            multiplayer.resuming = true

            for (event in events) {
                // do not receive event I've played locally on server too
                val eventExists = pendingSends.any { event.sameAs(it.event) }
                val index = event.index ?: 0

                if (index > end) {
                    end = index
                }
                // Events below rango are dropped. An event at exactly rango is queued only if it
                // matches the current bidding.
                if (!eventExists && index >= rango) {
                    if (index > rango || multiplayer.eventQueue.current?.accepts(event) == true) {
                        multiplayer.eventQueue.onEvent(event)
                        shouldResume = true
                    }
                }
            }

            for (pendingEvent in pendingSends) {
                val event = pendingEvent.event
                // The event counts as already played if its index is below end, or equals end and
                // the history holds the same index and seat. Example: end=12, pending index 12
                // seat 2, no such event in history, so it is sent again.
                val eventIndex = (event.index ?: 0)
                // if already played, check if event matches, else, re-play it
                if (eventIndex <= end && !(eventIndex == end && !events.any { own ->
                        own.index == event.index && own.player == event.player
                    })) {
                    for (own in events) {
                        if (own.index == event.index && own.player == event.player) {
                            // The same index and seat with a different value, cards or return cards
                            // means the server diverged, so the resume is abandoned.
                            if (own.value != event.value || own.cards != event.cards || own.returnCards != event.returnCards) {
                                Log.d("Autoresume", "autoresume receive different event from what I played")

                                finish(false)
                                return
                            }
                        }
                    }
                }
                else {
                    Log.d("Autoresume", "autoresume send event ${event.type}")
                    multiplayer.sendEvent(event, pendingEvent.next, pendingEvent.nextDelay)
                }
            }

            // only keep resuming multiplayer if something was added
            if (!shouldResume) {
                multiplayer.resuming = false
            }


            // mark resume as done
            finish(true)
        }
        else {
            // Buffered messages are handled in arrival order by finish(true).
            pendingMessages.add(message)
        }
    }

    override fun onConnected() {
        Log.d("Autoresume", "autoresume connected")
        // connected is useful to make the difference when disconnect between
        // when we're still trying to resume (connection), and when after resume complete
        // we're not expecting to get a disconnection event
        connected = true
    }

    fun isSuccess(): Boolean {
        return success
    }

    fun finish(success: Boolean) {
        if (success) {
            this.success = true

            Log.d("Autoresume", "autoresume success")

            // resumeGame runs before the buffered messages are replayed.
            Game.instance.resumeGame()

            // handle messages received during resume
            for (message in pendingMessages) {
                Log.d("Autoresume", "autoresume handling message received during resume")
                Game.instance.onMessage(message)
            }
        }
        else {
            Log.d("Autoresume", "autoresume failure")

            Game.instance.showConnectionError()
        }
    }

    fun tryResume() {
        Log.d("Autoresume", "autoresume try")

        SocketService.instance.connect(this, serverUrl, currentIndex)
        retrying = false
    }
}
