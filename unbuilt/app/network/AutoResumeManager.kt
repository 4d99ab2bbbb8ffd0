/*
 * Restores a live game session after its connection drops. Construction starts a connect through
 * RealtimeClient with this object as the listener. It also schedules a timeout that reports
 * failure if the session has not resumed by then. Disconnects that come before onConnected are
 * retried one second apart, while a disconnect after onConnected ends the attempt as a failure. A
 * "resume" message reconciles the server's history with the local deal, either replaying server
 * events or re-queuing unsent outbox entries. Other messages are buffered and handed to
 * GameController only after success. The scheduled coroutines hold this object through a
 * WeakReference.
 */
package app.network

import android.util.Log
import androidx.lifecycle.lifecycleScope
import jallalor.game.GameController
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

/**
 * currentIndex is passed to every connect call and is the floor for lastIndex when the resume
 * history is scanned.
 */
class AutoResumeManager(private val serverUrl: String, private val currentIndex: Int) : ConnectionListener {
  /**
   * Never reset, so the cap of 15 counts every pre-connection disconnect over this object's whole
   * life.
   */
  private var retryCount = 0
  /**
   * True from when a retry is scheduled until attemptResume runs, so extra disconnects in that
   * window do not schedule a second retry.
   */
  private var retrying = false
  private var connected = false
  var resumed = false
    private set

  /**
   * Filled in arrival order while resuming, forwarded only on success and dropped on failure.
   */
  private var pendingMessages: MutableList<HashMap<String, Any>> = ArrayList()

  init {
    Log.d("Autoresume", "autoresume start")
    attemptResume()
    // give up if the resume has not succeeded after 30 seconds
    val this_ = WeakReference(this)
    // If ruleSet or its lifecycleScope is null, no timeout is scheduled at all.
    GameController.instance.ruleSet?.lifecycleScope?.launch {
      delay(30000)
      val manager = this_.get()
      if (manager != null && !resumed) {
        manager.finishResume(false)
      }
    }
  }

  override fun disconnected(reconnect: Boolean) {
    if (connected) {
      // a disconnect after the connection was established stops the resume
      Log.d("Autoresume", "disconnected after reco -> stop")
      finishResume(false)
      return
    }
    if (retrying) {
      Log.d("Autoresume", "autoresume disconected during willTryAfterDelay")
      return
    }
    // For example, the first 15 disconnects before connecting each schedule a retry, and the 16th
    // reports failure.
    retryCount += 1
    if (retryCount > 15) {
      Log.d("Autoresume", "autoresume too many retry")
      finishResume(false)
    } else {
      Log.d("Autoresume", "autoresume retrying")
      retrying = true
      val this_ = WeakReference(this)
      GameController.instance.ruleSet?.lifecycleScope?.launch {
        delay(1000)
        this_.get()?.attemptResume()
      }
    }
  }

  override fun onConnected() {
    Log.d("Autoresume", "autoresume connected")
    connected = true
  }

  override fun onMessage(message: HashMap<String, Any>) {
    // A missing or non-string event gives null and the message is ignored.
    when (message["event"] as? String) {
      "resume" -> {
        val history = message["history"] as? ArrayList<HashMap<String, Any>>
        Log.d("Autoresume", "autoresume history $history")
        val deal = GameController.instance.deal
        val master = message["master"] as? String
        // A missing history is parsed as an empty list, so nothing is replayed.
        val serverEvents = deal.parseEvents(history ?: arrayListOf())
        var resend = false
        var lastIndex = currentIndex
        // Server events with an index below this id are treated as already applied locally.
        val gameStateIndex = deal.gameState.getNextStateId()
        // The copy keeps both loops on the outbox as it was when the message arrived.
        val outbox = ArrayList(deal.outbox)
        // Stays true after this handler whenever some server event was dispatched; it is cleared
        // here only if nothing was replayed.
        deal.resuming = true

        deal.updateCurrentPlayer(master)
        // replay server events not yet handled locally
        for (event in serverEvents) {
          // An event matching one of our own outbox entries is not replayed.
          val handledByServer = outbox.any { event.isSameAs(it.event) }
          val index = event.index ?: 0
          // lastIndex ends as the highest index in the history, or currentIndex if that is higher.
          if (index > lastIndex) {
            lastIndex = index
          }
          // With gameStateIndex 5, events 3 and 4 are skipped, 5 is dispatched only if the current
          // state accepts it, and 6 is always dispatched.
          if (!handledByServer && index >= gameStateIndex) {
            if (index == gameStateIndex) {
              // at the current index, only dispatch the event if the current state can handle it
              if (deal.gameState.currentState?.canHandle(event) != true) {
                continue
              }
            }
            deal.gameState.dispatchEvent(event)
            resend = true
          }
        }

        // send events not propagated to server
        for (pendingEvent in outbox) {
          // if we sent an event that it already handled or that was received by the server but we received a different one, we should stop
          val ignore = (pendingEvent.event.index ?: 0) <= lastIndex
                  && ((pendingEvent.event.index ?: 0) != lastIndex || serverEvents.any {
            it.index == pendingEvent.event.index && it.playerIndex == pendingEvent.event.playerIndex
          })
          if (!ignore) {
            Log.d("Autoresume", "autoresume send event ${pendingEvent.event.type}")
            deal.queueEvent(pendingEvent.event, pendingEvent.next, pendingEvent.nextDelay)
          } else {
            // An ignored entry whose server counterpart has the same index and player but a
            // different value, cards or returnCards means the server recorded another move, so the
            // resume fails and success is never reported.
            for (serverEvent in serverEvents) {
              if (serverEvent.index == pendingEvent.event.index
                        && serverEvent.playerIndex == pendingEvent.event.playerIndex
                        && (serverEvent.value != pendingEvent.event.value
                        || serverEvent.cards != pendingEvent.event.cards
                        || serverEvent.returnCards != pendingEvent.event.returnCards)
              ) {
                Log.d("Autoresume", "autoresume receive different event from what I played")
                finishResume(false)
                return
              }
            }
          }
        }

        // resend is set only by dispatched server events; re-queued outbox entries do not set it.
        if (!resend) {
          deal.resuming = false
        }
        finishResume(true)
      }
      null -> {}
      else -> {
        pendingMessages.add(message)
      }
    }
  }

  fun attemptResume() {
    Log.d("Autoresume", "autoresume try")
    // Passing this makes the connection's callbacks come back to this object; retrying is cleared
    // only after the connect call returns.
    RealtimeClient.instance.connect(this, serverUrl, currentIndex)
    retrying = false
  }

  /**
   * On success the connection is resumed before buffered messages are forwarded, so they go
   * through GameController's normal handling. The buffer is not cleared afterwards.
   */
  fun finishResume(success: Boolean) {
    if (success) {
      resumed = true
      Log.d("Autoresume", "autoresume success")
      GameController.instance.resumeConnection()
      pendingMessages.forEach {
        Log.d("Autoresume", "autoresume handling message received during resume")
        GameController.instance.onMessage(it)
      }
    } else {
      Log.d("Autoresume", "autoresume failure")
      GameController.instance.onConnectionError()
    }
  }
}
