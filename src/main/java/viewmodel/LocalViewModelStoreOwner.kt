/*
 * Composition local that supplies a ViewModelStoreOwner to composables. When no owner is provided,
 * reading current falls back to the owner attached to the current view.
 */
package viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf

object LocalViewModelStoreOwner {
    /**
     * Defaults to null, so any read outside a provider goes to the view fallback.
     */
    private val localStore = compositionLocalOf<ViewModelStoreOwner?> { null }

    // Falls back to the owner attached to the current view when none was provided.
    val current: ViewModelStoreOwner?
        @Composable
        get() = localStore.current ?: LocalView.current.findViewTreeViewModelStoreOwner()

    /**
     * Pass the result to CompositionLocalProvider to override the owner for one subtree.
     */
    infix fun provides(viewModelStoreOwner: ViewModelStoreOwner): ProvidedValue<ViewModelStoreOwner?> {
        return localStore.provides(viewModelStoreOwner)
    }
}
