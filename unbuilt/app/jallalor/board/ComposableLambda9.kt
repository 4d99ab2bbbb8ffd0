/*
 * Overlay content that shows SettingsView. renderContent takes the AppViewModel singleton, then
 * gets a SettingsViewModel from the ViewModelStoreOwner in composition locals, inside a
 * replaceable group. It passes both view models to SettingsView, and trace events wrap the work
 * only while tracing is active.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.settings.SettingsView
import app.settings.SettingsViewModel
import app.viewmodel.AppViewModel

internal object ComposableLambda9 : Function3<AnimatedVisibilityScope, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, composer: Composer, changed: Int) {
        ComposableLambda9.renderContent(scope, composer, changed)
    }

    fun renderContent(`$this$AnimatedVisibility`: AnimatedVisibilityScope, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(793565345, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-9.<anonymous> (AppView.kt:401)")
        }
        val appViewModel = AppViewModel.getInstance()
        // View model scoped to the current ViewModelStoreOwner
        `$composer`.startReplaceableGroup(1729797275)
        // The owner comes from composition locals, so the SettingsViewModel shares the lifetime of
        // the owner enclosing this overlay.
        val owner = LocalViewModelStoreOwner.getCurrent(`$composer`, 6)
        // Precondition: the overlay must sit under a ViewModelStoreOwner; otherwise composition
        // stops with this exception.
        if (owner == null) {
            throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        }
        // Extras come from the owner's default factory when it has one; otherwise
        // CreationExtras.Empty is used.
        val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
        // Repeat compositions get the same SettingsViewModel back from the owner's store instead
        // of a fresh one.
        val settingsViewModel = viewModel(SettingsViewModel::class.java, owner, null, null, extras, `$composer`, 36936, 0)
        // The group ends before SettingsView is composed, so its start and end calls pair up.
        `$composer`.endReplaceableGroup()
        SettingsView(appViewModel, settingsViewModel, `$composer`, 72)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
