/*
 * Acts as a Compose disposable-effect body for the release notes view: starting the effect logs a
 * screen view, and disposing it records in LocalSettings that the message was shown.
 */
package app.releasenotes

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import app.ads.LocalSettings
import app.ads.ScreenTracker
import java.util.Locale

object ReleaseNotesEffectLambda : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(DisposableEffectScope: DisposableEffectScope): DisposableEffectResult {
        ScreenTracker.logScreenView("release_note_view", "ReleaseNotesView")
        // Compose calls dispose when the effect leaves the composition or restarts because its
        // keys changed.
        return object : DisposableEffectResult {
            override fun dispose() {
                // When the message flag is still unset, disposing the effect is what marks it as
                // shown.
                if (!LocalSettings.getInstance().didShowMessage()) {
                    LocalSettings.getInstance().setMessageShown(true)
                } else if ("JALLALOR".lowercase(Locale.ROOT) == "president"
                    && !LocalSettings.getInstance().didShowPresidentMessage()
                ) {
                    LocalSettings.getInstance().setPresidentMessageShown(true)
                }
            }
        }
    }
}
