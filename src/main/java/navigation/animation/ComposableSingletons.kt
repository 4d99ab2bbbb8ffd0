package navigation.animation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.compose.animation.AnimatedVisibilityScope

// Empty content for destinations created by the navigator itself.
internal val lambdaContent: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit =
    {}
