/*
 * Builds five composable lambdas once as object fields and hands them out through getters. Two
 * take an AnimatedVisibilityScope and compose a score view, two take a RowScope and show a yes or
 * no label, and one shows a leave-game label. Each body starts and ends a trace event when tracing
 * is active, using the same key it was registered with. The RowScope and parameterless bodies can
 * skip to the end of their group when their changed bits and the composer allow it. The two score
 * bodies have no such branch and run whenever invoked. Labels come from string resources through
 * stringResource, so they follow the current locale.
 */
package app.gameboard.coroutines

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource
import app.multiplayer.Game
import app.multiplayer.GameMode
import app.score.TordeDorView
import app.score.GameScoreView
import com.velteno.jallalor.R
import s0.c2_2

    object GameViewLambdas {
        // Cached composable lambda instances, each registered under its own key
        private val gameViewLambda1: (AnimatedVisibilityScope, Composer, Int) -> Unit =
            composableLambdaInstance(-822502874, false, GameViewLambda1::content) as (AnimatedVisibilityScope, Composer, Int) -> Unit

        private val gameViewLambda2: (AnimatedVisibilityScope, Composer, Int) -> Unit =
            composableLambdaInstance(-1859619451, false, GameViewLambda2::content) as (AnimatedVisibilityScope, Composer, Int) -> Unit

        private val gameViewLambda3: (RowScope, Composer, Int) -> Unit =
            composableLambdaInstance(1646331932, false, GameViewLambda3::content) as (RowScope, Composer, Int) -> Unit

        private val gameViewLambda4: (RowScope, Composer, Int) -> Unit =
            composableLambdaInstance(-116493794, false, GameViewLambda4::content) as (RowScope, Composer, Int) -> Unit

        private val gameViewLambda5: (Composer, Int) -> Unit =
            composableLambdaInstance(428433456, false, GameViewLambda5::content) as (Composer, Int) -> Unit

        // Accessors returning the cached lambdas
        fun getGameViewLambda1(): (AnimatedVisibilityScope, Composer, Int) -> Unit = gameViewLambda1
        fun getGameViewLambda2(): (AnimatedVisibilityScope, Composer, Int) -> Unit = gameViewLambda2
        fun getGameViewLambda3(): (RowScope, Composer, Int) -> Unit = gameViewLambda3
        fun getGameViewLambda4(): (RowScope, Composer, Int) -> Unit = gameViewLambda4
        fun getGameViewLambda5(): (Composer, Int) -> Unit = gameViewLambda5

        // Extracted composables mirroring the ComposableSingletons$GameViewKt lambda bodies
        object GameViewLambda1 {
        /**
         * Runs its body on every call with no skip check, so GameScoreView is composed each time;
         * the animatedVisibilityScope argument is never read.
         */
        fun content(
            animatedVisibilityScope: AnimatedVisibilityScope,
            composer: Composer,
            changed: Int
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -822502874,
                    changed,
                    -1,
                    "com.example.jallalor.ui.ComposableSingletons\$GameViewKt.lambda-1.<anonymous> (GameView.kt:245)"
                )
            }
            GameScoreView(null, composer, 0, 1)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
        }

        object GameViewLambda2 {
        /**
         * This has the same shape as lambda-1, also without a skip branch, but it composes
         * TordeDorView.ScoreView instead.
         */
        fun content(
            animatedVisibilityScope: AnimatedVisibilityScope,
            composer: Composer,
            changed: Int
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1859619451,
                    changed,
                    -1,
                    "com.example.jallalor.ui.ComposableSingletons\$GameViewKt.lambda-2.<anonymous> (GameView.kt:253)"
                )
            }
            TordeDorView.ScoreView(null, composer, 0, 1)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }

        }

        object GameViewLambda3 {
        fun content(
            rowScope: RowScope,
            composer: Composer,
            changed: Int
        ) {
            // Skipping needs changed masked with 0x51 to equal 0x10 while the composer is
            // skipping. For example, changed 0x10 gives 0x10 and skips, while 0x11 gives 0x11 and
            // runs. The rowScope parameter is not read in the body.
            if ((changed and 0x51) != 0x10 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            1646331932,
                            changed,
                            -1,
                            "com.example.jallalor.ui.ComposableSingletons\$GameViewKt.lambda-3.<anonymous> (GameView.kt:300)"
                        )
                    }
                    // The color is fetched from c2_2.b.i() on each run of the body and passed as
                    // Text's color argument.
                    val textColor = c2_2.b.i()
                    // The last argument, 65530, is a defaults mask with only bits 0 and 2 clear.
                    // The label text and color are therefore used as given, and every other Text
                    // parameter falls back to its default.
                    Text(
                        stringResource(R.string.YES, composer, 0),
                        null,
                        textColor,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        null,
                        null,
                        composer,
                        384,
                        0,
                        65530
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }

        object GameViewLambda4 {
        fun content(
            rowScope: RowScope,
            composer: Composer,
            changed: Int
        ) {
            // Uses the same 0x51-against-0x10 skip test as lambda-3; the two bodies differ only in
            // their key, trace label and the NO string.
            if ((changed and 0x51) != 0x10 || !composer.skipping) {
                    if (isTraceInProgress()) {
                        traceEventStart(
                            -116493794,
                            changed,
                            -1,
                            "com.example.jallalor.ui.ComposableSingletons\$GameViewKt.lambda-4.<anonymous> (GameView.kt:309)"
                        )
                    }
                    val textColor = c2_2.b.i()
                    // Uses the same 384 flag and 65530 defaults mask as lambda-3, so only the text
                    // and color are taken from the arguments.
                    Text(
                        stringResource(R.string.NO, composer, 0),
                        null,
                        textColor,
                        0L,
                        null,
                        null,
                        null,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        null,
                        null,
                        composer,
                        384,
                        0,
                        65530
                    )
                    if (isTraceInProgress()) {
                        traceEventEnd()
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }

        object GameViewLambda5 {
        fun content(
            composer: Composer,
            changed: Int
        ) {
            // This parameterless body uses the narrower 0xb mask. Changed 2 with a skipping
            // composer ends at skipToGroupEnd, and any other masked value runs the body.
            if ((changed and 0xb) != 2 || !composer.skipping) {
                if (isTraceInProgress()) {
                    traceEventStart(
                        428433456,
                        changed,
                        -1,
                        "com.example.jallalor.ui.ComposableSingletons\$GameViewKt.lambda-5.<anonymous> (GameView.kt:278)"
                    )
                }
                // Friendly (private) games use a different leave-game label
                val textId = if (Game.getCurrent().type == GameMode.Friendly) {
                    R.string.LEAVE_GAME_PRIVATE
                } else {
                    // Every mode other than GameMode.Friendly falls to LEAVE_GAME. The mode is
                    // read from Game.getCurrent() each time the body runs rather than being passed
                    // in.
                    R.string.LEAVE_GAME
                }
                // The mask 65534 clears only bit 0, so only the text is used and the 0L color
                // argument is replaced by Text's default color.
                Text(
                    stringResource(textId, composer, 0),
                    null,
                    0L,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    null,
                    null,
                    composer,
                    0,
                    0,
                    65534
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            } else {
                // Skipping keeps the previously composed label, so a change of game mode shows
                // only when this group next runs its body.
                composer.skipToGroupEnd()
            }
        }
        }
    }
