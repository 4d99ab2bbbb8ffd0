/*
 * Holds two parameterless composable lambdas. Each is built once as an object field and handed out
 * through a getter, so callers get the same instance on every call. Each body checks its changed
 * bits and the composer's skipping state. It then either brackets an empty body with trace start
 * and end events or skips to the end of its group. The numeric key given at registration is the
 * same one each body passes to traceEventStart, so the two must be changed together.
 */
package app.gameboard.coroutines

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

object GamePlayerViewLambdas {
        // Cached composable lambda instances, each registered under its own key
        private val gamePlayerViewLambda1: (Composer, Int) -> Unit = composableLambdaInstance(
            892544808,
            false,
            GamePlayerViewLambda1::content
        ) as (Composer, Int) -> Unit

        private val gamePlayerViewLambda2: (Composer, Int) -> Unit = composableLambdaInstance(
            -1431875763,
            false,
            GamePlayerViewLambda2::content
        ) as (Composer, Int) -> Unit

        // Accessors returning the cached lambdas
        fun getGamePlayerViewLambda1(): (Composer, Int) -> Unit = gamePlayerViewLambda1
        fun getGamePlayerViewLambda2(): (Composer, Int) -> Unit = gamePlayerViewLambda2

        // Extracted composable for lambda-1; it emits nothing and only records the trace
        object GamePlayerViewLambda1 {
        fun content(
            composer: Composer,
            changed: Int
        ) {
            // The body is skipped only when changed masked with 0xb equals 2 and the composer
            // reports skipping. For example, changed 2 gives 2 and, while skipping, ends at
            // skipToGroupEnd; changed 3 gives 3 and runs the body.
            if ((changed and 0xb) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        892544808,
                        changed,
                        -1,
                        "com.example.jallalor.ui.ComposableSingletons\$GamePlayerViewKt.lambda-1.<anonymous> (GamePlayerView.kt:95)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
        }

        // Extracted composable for lambda-2; it emits nothing and only records the trace
        object GamePlayerViewLambda2 {
        fun content(
            composer: Composer,
            changed: Int
        ) {
            if ((changed and 0xb) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1431875763,
                        changed,
                        -1,
                        "com.example.jallalor.ui.ComposableSingletons\$GamePlayerViewKt.lambda-2.<anonymous> (GamePlayerView.kt:104)"
                    )
                }
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                composer.skipToGroupEnd()
            }
        }
        }
    }
