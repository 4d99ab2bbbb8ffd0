/*
 * Plays the game's short sound effects. Each effect has its own MediaPlayer, created from a raw
 * resource on the first request and reused after that. Every play call first checks the sounds
 * setting. The clear-table, end-timer, failure and success sounds also stay silent while the
 * current deal reports muted. initialize must run before any play call, because the players are
 * built from the stored context.
 */
package app.ads

import android.content.Context
import android.media.MediaPlayer
import app.multiplayer.Game
import app.settings.GameSettings
import com.velteno.jallalor.R

/**
 * Manager of sounds. Used to ensure that only one instance of MediaPlayer is used per sound.
 */
class SoundManager {
  private var buttonPlayer: MediaPlayer? = null
  private var clearTablePlayer: MediaPlayer? = null
  private var startPlayer: MediaPlayer? = null
  private var beginPlayer: MediaPlayer? = null
  private var endTimerPlayer: MediaPlayer? = null
  private var successPlayer: MediaPlayer? = null
  private var failurePlayer: MediaPlayer? = null
  /**
   * Reading this lateinit property before initialize has set it throws, so the first play call of
   * any sound needs initialize to have run.
   */
  lateinit var context: Context

  fun initialize(context: Context) {
    this.context = context
  }

  private fun isSfxDisabled(important: Boolean): Boolean =
      GameSettings.instance.soundsEnabled.not()

  fun playBegin() {
    if (isSfxDisabled(true)) return
    if (beginPlayer == null) {
      // MediaPlayer.create can return null. The field then stays null, start is skipped, and the
      // next call tries to create the player again.
      beginPlayer = MediaPlayer.create(context, R.raw.begin)?.apply {
        setVolume(1f, 1f)
      }
    }
    beginPlayer?.start()
  }

  fun playButton() {
    if (isSfxDisabled(false)) return
    if (buttonPlayer == null) {
      buttonPlayer = MediaPlayer.create(context, R.raw.button)?.apply {
        setVolume(1f, 1f)
      }
    }
    buttonPlayer?.start()
  }

  fun playClearTable() {
    if (isSfxDisabled(false) || isMuted()) return
    if (clearTablePlayer == null) {
      clearTablePlayer = MediaPlayer.create(context, R.raw.clear_table)?.apply {
        setVolume(0.5f, 0.5f)
      }
    }
    clearTablePlayer?.start()
  }

  fun playEndTimer() {
    if (isSfxDisabled(true) || isMuted()) return
    // The volume is set on every call, not only at creation, so it applies whether or not the
    // player was just built.
    if(endTimerPlayer == null) endTimerPlayer = MediaPlayer.create(context, R.raw.end_timer)
    endTimerPlayer?.setVolume(1f, 1f)
    endTimerPlayer?.start()
  }

  fun playFailure() {
    if (isSfxDisabled(true) || isMuted()) return
    if (failurePlayer == null) {
      failurePlayer = MediaPlayer.create(context, R.raw.failure)?.apply {
        setVolume(0.5f, 0.5f)
      }
    }
    failurePlayer?.start()
  }

  fun playStart() {
    if (isSfxDisabled(false)) return
    if (startPlayer == null) {
      startPlayer = MediaPlayer.create(context, R.raw.start)?.apply {
        setVolume(0.3f, 0.3f)
      }
    }
    startPlayer?.start()
  }

  fun playSuccess() {
    if (isSfxDisabled(true) || isMuted()) return
    if (successPlayer == null) {
      successPlayer = MediaPlayer.create(context, R.raw.success)?.apply {
        setVolume(0.5f, 0.5f)
      }
    }
    successPlayer?.start()
  }

  /**
   * Game.instance is read at call time, so the mute state follows whichever deal is current: it is
   * muted while a resumed deal replays its events.
   */
  private fun isMuted() = Game.instance.deal.resuming

  fun stopEndTimer() {
    endTimerPlayer?.stop()
    endTimerPlayer?.release()
    endTimerPlayer = null
  }

  companion object {
    /**
     * The lazy delegate over a holder object builds one SoundManager on first access and shares it
     * with all callers.
     */
    val instance: SoundManager by lazy { SoundManagerHolder.instance }
  }

  private object SoundManagerHolder {
    val instance = SoundManager()
  }
}
