package navigation.animation

import f0.Composable
import i3.NavBackStackEntry
import q.AnimatedVisibilityScope

// Empty content for destinations created by the navigator itself.
internal val lambdaContent: @Composable AnimatedVisibilityScope.(NavBackStackEntry) -> Unit =
    {}
