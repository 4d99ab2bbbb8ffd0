package viewmodel

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalView
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import c0.f1_2
import c0.t_2

object LocalViewModelStoreOwner {
    /**
     * The default is null, so current falls back to the view-tree owner.
     */
    private val localStore = t_2.c<ViewModelStoreOwner?> { null }

    // Falls back to the owner attached to the current view when none was provided.
    val current: ViewModelStoreOwner?
        @Composable
        get() = localStore.current ?: ViewTreeViewModelStoreOwner.get(LocalView.current)

    /**
     * Only an owner supplied here takes precedence over that fallback.
     */
    infix fun provides(viewModelStoreOwner: ViewModelStoreOwner): f1_2<ViewModelStoreOwner?> {
        return localStore.c(viewModelStoreOwner)
    }
}
