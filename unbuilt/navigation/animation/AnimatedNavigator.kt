package navigation.animation

import f0.Composable
import f0.MutableState
import f0.mutableStateOf
import i3.NavBackStackEntry
import i3.NavDestination
import i3.NavOptions
import i3.Navigator
import q.AnimatedVisibilityScope

/**
 * Registered under this name, which destinations built for it carry.
 */
@Navigator.Name("animatedComposable")
class AnimatedNavigator : Navigator<AnimatedNavigator.AnimatedDestination>() {

    private val isAnimating = mutableStateOf(false)

    /**
     * After navigating forward the animating flag is cleared.
     */
    override fun navigate(entries: List<NavBackStackEntry>, options: NavOptions?, navigatorExtras: Navigator.Extras?) {
        entries.forEach { entry ->
            state.j(entry)
        }
        isAnimating.value = false
    }

    /**
     * The flag stays true after a pop until the next navigate.
     */
    override fun popBackStack(popUpTo: NavBackStackEntry, savedState: Boolean) {
        state.h(popUpTo, savedState)
        isAnimating.value = true
    }

    /**
     * Destinations created here render nothing, because they use the empty shared lambda.
     */
    override fun createDestination(): AnimatedDestination {
        return AnimatedDestination(this, lambdaContent)
    }

    val animatingState: MutableState<Boolean> get() = isAnimating

    fun deleteEntry(entry: NavBackStackEntry) {
        state.e(entry)
    }

    class AnimatedDestination(
        navigator: AnimatedNavigator,
        val content: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit
    ) : NavDestination(navigator)

    companion object
}
