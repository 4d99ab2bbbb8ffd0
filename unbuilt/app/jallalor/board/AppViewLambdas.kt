/*
 * Holds fourteen composable lambda instances, each built once by composableLambdaInstance from the
 * matching ComposableLambdaN object and a fixed integer key. Seven take an AnimatedVisibilityScope
 * and a NavBackStackEntry and serve as navigation route content. Six take only an
 * AnimatedVisibilityScope and serve as AnimatedVisibility content. lambda13 takes only the
 * composer and flags, and ComposableLambda14 reads it from here as the content of its Surface.
 * Each key equals the key that the wrapped object passes to traceEventStart, so the lambda and its
 * trace events share one identity.
 */
package app.jallalor.board

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.navigation.NavBackStackEntry

// Composable lambdas shared by the routes and overlays of AppView.
internal object AppViewLambdas {
    /**
     * Every field is a var, so code that reads a field after it is reassigned gets the new lambda,
     * not the one built at object initialisation.
     */
    var lambda1: Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> =
        composableLambdaInstance(-70378383, false, ComposableLambda1)

    var lambda2: Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> =
        composableLambdaInstance(-1390405976, false, ComposableLambda2)

    var lambda3: Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> =
        composableLambdaInstance(-1901418135, false, ComposableLambda3)

    var lambda4: Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> =
        composableLambdaInstance(1882537002, false, ComposableLambda4)

    var lambda5: Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> =
        composableLambdaInstance(1371524843, false, ComposableLambda5)

    var lambda6: Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> =
        composableLambdaInstance(860512684, false, ComposableLambda6)

    var lambda7: Function4<AnimatedVisibilityScope, NavBackStackEntry, Composer, Int, Unit> =
        composableLambdaInstance(-672523793, false, ComposableLambda7)

    var lambda8: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
        composableLambdaInstance(-917713022, false, ComposableLambda8)

    var lambda9: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
        composableLambdaInstance(793565345, false, ComposableLambda9)

    var lambda10: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
        composableLambdaInstance(-1790123584, false, ComposableLambda10)

    var lambda11: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
        composableLambdaInstance(-78845217, false, ComposableLambda11)

    var lambda12: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
        composableLambdaInstance(1632433150, false, ComposableLambda12)

    /**
     * Unlike the others, this lambda has no visibility scope: it is Surface content, and
     * ComposableLambda14 reads this field directly, so replacing it changes what that overlay
     * shows.
     */
    var lambda13: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-45574559, false, ComposableLambda13)

    /**
     * Overlay wrapper whose Surface embeds lambda13, so lambda13 is initialised earlier in this
     * object than the lambda that uses it.
     */
    var lambda14: Function3<AnimatedVisibilityScope, Composer, Int, Unit> =
        composableLambdaInstance(-951255779, false, ComposableLambda14)
}
