package ui.viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner

/**
 * Holds the [ViewModelStoreOwner] provided to the composition.
 */
object LocalViewModelStore {
    /**
     * The default is null, so current falls back to the owner found for the view when nothing has
     * been provided.
     */
    private val localViewModelStoreOwner: ProvidableCompositionLocal<ViewModelStoreOwner?> =
        compositionLocalOf { null }

    /**
     * The [ViewModelStoreOwner] provided via [provides], or else the one found
     * for the current view, or null if there is none.
     */
    val current: ViewModelStoreOwner?
        @Composable
        get() = localViewModelStoreOwner.current
            ?: ViewTreeViewModelStoreOwner.get(
                LocalView.current
            )

    /**
     * Provides [viewModelStoreOwner] to the composition.
     */
    infix fun provides(viewModelStoreOwner: ViewModelStoreOwner): ProvidedValue<ViewModelStoreOwner?> {
        // Inside this provider, current returns this owner and the view lookup is not used.
        return localViewModelStoreOwner.provides(viewModelStoreOwner)
    }
}
