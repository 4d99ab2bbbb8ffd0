/*
 * Defines a Compose navigator whose destinations carry animated content lambdas, and passes
 * pushes, pops and transition completion to the navigator's state. navigate pushes each entry with
 * a transition and clears the animating flag. popBackStack pops with a transition and sets the
 * flag. deleteEntry ends an entry's transition. Because every operation goes through state, the
 * navigator must be attached to a controller before any of them run.
 */
package navigation.animation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.compose.animation.AnimatedVisibilityScope

/**
 * This name is what the navigator provider uses to match destinations to this navigator.
 */
@Navigator.Name("animatedComposable")
class AnimatedNavigator : Navigator<AnimatedNavigator.AnimatedDestination>() {

    /**
     * Backed by Compose state, so composables that read it through animatingState recompose when
     * it changes; it is true after a pop until the next navigate.
     */
    private val isAnimating = mutableStateOf(false)

    /**
     * Entries are pushed in list order, and each is marked as transitioning.
     */
    override fun navigate(entries: List<NavBackStackEntry>, options: NavOptions?, navigatorExtras: Navigator.Extras?) {
        entries.forEach { entry ->
            state.pushWithTransition(entry)
        }
        isAnimating.value = false
    }

    override fun popBackStack(popUpTo: NavBackStackEntry, savedState: Boolean) {
        state.popWithTransition(popUpTo, savedState)
        isAnimating.value = true
    }

    override fun createDestination(): AnimatedDestination {
        // Uses the empty lambdaContent, so a destination created here has content that draws
        // nothing.
        return AnimatedDestination(this, lambdaContent)
    }

    val animatingState: MutableState<Boolean> get() = isAnimating

    /**
     * Calls markTransitionComplete, which takes the entry out of the state's in-progress
     * transitions.
     */
    fun deleteEntry(entry: NavBackStackEntry) {
        state.markTransitionComplete(entry)
    }

    class AnimatedDestination(
        navigator: AnimatedNavigator,
        val content: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit
    ) : NavDestination(navigator)

    companion object
}
