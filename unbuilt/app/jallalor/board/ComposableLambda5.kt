/*
 * Route content that shows WaitingView. renderContent takes the AppViewModel singleton, then
 * obtains a WaitingViewModel from the nearest ViewModelStoreOwner inside a replaceable group. It
 * passes both to WaitingView, with one more trailing argument than the other views get. Trace
 * events wrap the call only while tracing is active, and the back stack entry goes unused.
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
import androidx.navigation.NavBackStackEntry
import app.viewmodel.AppViewModel
import waiting.WaitingView
import waiting.WaitingViewModel

internal object ComposableLambda5 : Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> {
    override operator fun invoke(scope: AnimatedVisibilityScope, entry: NavBackStackEntry, composer: Composer, changed: Int) {
        ComposableLambda5.renderContent(scope, entry, composer, changed)
    }

    fun renderContent(`$this$composable`: AnimatedVisibilityScope, it: NavBackStackEntry, `$composer`: Composer, `$changed`: Int) {
        if (isTraceInProgress()) {
            traceEventStart(1371524843, `$changed`, -1,
                "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-5.<anonymous> (AppView.kt:247)")
        }
        val appViewModel = AppViewModel.getInstance()
        // View model scoped to the current ViewModelStoreOwner
        `$composer`.startReplaceableGroup(1729797275)
        // Taking the owner from composition locals ties the WaitingViewModel to the owner that
        // encloses this route.
        val owner = LocalViewModelStoreOwner.getCurrent(`$composer`, 6)
        // Precondition: a ViewModelStoreOwner must be provided above this route, or composition
        // throws here.
        if (owner == null) {
            throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
        }
        // The owner's default creation extras are used when it has a default factory; otherwise
        // the extras are empty.
        val extras = if (owner is HasDefaultViewModelProviderFactory) owner.defaultViewModelCreationExtras else CreationExtras.Empty
        // The store hands back the existing WaitingViewModel for this owner and class, so
        // recomposition does not reset its state.
        val waitingViewModel = viewModel(WaitingViewModel::class.java, owner, null, null, extras, `$composer`, 36936, 0)
        `$composer`.endReplaceableGroup()
        // The group is closed before this call so start and end stay balanced. WaitingView takes
        // one more integer than the other views here.
        WaitingView(appViewModel, waitingViewModel, `$composer`, 72, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
