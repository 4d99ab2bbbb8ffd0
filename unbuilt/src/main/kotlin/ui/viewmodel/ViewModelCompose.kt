/*
 * Composable helper that fetches or creates a ViewModel from a ViewModelStoreOwner, by default the
 * one LocalViewModelStore resolves. It fails with an error when no owner is found. viewModel fills
 * in defaults, and createViewModel picks the factory and key.
 */
package ui.viewmodel

import androidx.compose.runtime.Composable
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

object ViewModelCompose {
    private fun <VM : ViewModel> createViewModel(
        owner: ViewModelStoreOwner,
        javaClass: Class<VM>,
        key: String?,
        factory: ViewModelProvider.Factory?,
        extras: CreationExtras
    ): VM {
        // An explicit factory wins, then the owner's default factory; otherwise the provider is
        // built from the owner alone.
        val provider = when {
            factory != null ->
                ViewModelProvider(
                    owner.viewModelStore,
                    factory,
                    extras
                )
            owner is HasDefaultViewModelProviderFactory ->
                ViewModelProvider(
                    owner.viewModelStore,
                    owner.defaultViewModelProviderFactory,
                    extras
                )
            else -> ViewModelProvider(owner)
        }
        // A key stores the instance under that key, so one class can have separate instances per
        // key in the same store.
        return if (key != null) {
            provider.get(key, javaClass)
        } else {
            provider.get(javaClass)
        }
    }

    @Suppress("UNUSED")
    @Composable
    fun <VM : ViewModel> viewModel(
        modelClass: Class<VM>,
        viewModelStoreOwner: ViewModelStoreOwner = LocalViewModelStore.current
            ?: error("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"),
        key: String? = null,
        factory: ViewModelProvider.Factory? = null,
        extras: CreationExtras =
            if (viewModelStoreOwner is HasDefaultViewModelProviderFactory) {
                // Extras come from the owner's defaults only when it supplies a default factory.
                viewModelStoreOwner.defaultViewModelCreationExtras
            } else {
                CreationExtras.Empty
            }
    ): VM = createViewModel(viewModelStoreOwner, modelClass, key, factory, extras)
}
