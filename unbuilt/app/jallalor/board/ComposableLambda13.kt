/*
 * Lays out a full-width Box whose only child is a centred, 20 sp "tap to close" string resource,
 * and serves as the Surface content in ComposableLambda14. The Box node is built directly on the
 * composer. A remembered box measure policy is created, then density, layout direction and view
 * configuration are read from composition locals. Next a node is created or reused, these values
 * are written through an Updater, and the modifier is materialised. Finally the Text is emitted
 * inside nested replaceable groups. Every start call is matched by an end call in reverse order.
 */
package app.jallalor.board

import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.material.Text
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.materializerOf
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.velteno.jallalor.R

internal object ComposableLambda13 : Function2<Composer, Int, Unit> {
    override operator fun invoke(composer: Composer, changed: Int) {
        ComposableLambda13.renderContent(composer, changed)
    }

    fun renderContent(`$composer`: Composer, `$changed`: Int) {
        // When the masked changed flags equal 2 and the composer reports skipping, the whole body
        // is skipped with skipToGroupEnd and nothing is emitted for this pass.
        if ((`$changed` and 0xb) == 2 && `$composer`.skipping) {
            `$composer`.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-45574559, `$changed`, -1,
                    "com.example.jallalor.ui.ComposableSingletons\$AppViewKt.lambda-13.<anonymous> (AppView.kt:442)")
            }
            // Full width, so the centre alignment below places the text in the middle of the whole
            // row.
            val modifier = Modifier.fillMaxWidth()
            // Box holding the centred tap-to-close text
            `$composer`.startReplaceableGroup(733328855)
            // Children default to the TopStart corner. The Text overrides this with its own Center
            // alignment.
            val measurePolicy: MeasurePolicy = rememberBoxMeasurePolicy(Alignment.TopStart, false, `$composer`, 0)
            `$composer`.startReplaceableGroup(-1323940314)
            // These locals are read at this call site, so the node takes the density, direction
            // and view configuration in effect where this content is composed.
            val density = `$composer`.consume(LocalDensity)
            val layoutDirection = `$composer`.consume(LocalLayoutDirection)
            val viewConfiguration = `$composer`.consume(LocalViewConfiguration)
            val factory = ComposeUiNode.Constructor
            val skippableUpdate = materializerOf(modifier)
            // If the check fails, invalidApplier is called before any node work starts.
            if (`$composer`.applier !is Applier<*>) {
                invalidApplier()
            }
            `$composer`.startReusableNode()
            // On first insertion a new node comes from ComposeUiNode.Constructor. On later passes
            // useNode takes the node already in the slot table, so the Box is not rebuilt.
            if (`$composer`.inserting) {
                `$composer`.createNode(factory)
            } else {
                `$composer`.useNode()
            }
            // The four property writes run between disableReusing and enableReusing.
            `$composer`.disableReusing()
            val updater = Updater<ComposeUiNode>(`$composer`)
            // Updater.set applies a value when the node is first inserted or when the value
            // differs from the one recorded, so unchanged policies and locals are not written
            // again.
            updater.set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
            updater.set(density, ComposeUiNode.SetDensity)
            updater.set(layoutDirection, ComposeUiNode.SetLayoutDirection)
            updater.set(viewConfiguration, ComposeUiNode.SetViewConfiguration)
            `$composer`.enableReusing()
            // Applies the materialised full-width modifier to the node that was just configured.
            skippableUpdate(SkippableUpdater(`$composer`), `$composer`, 0)
            `$composer`.startReplaceableGroup(2058660585)
            `$composer`.startReplaceableGroup(-2137368960)
            // Center alignment within the box scope overrides the TopStart default of the measure
            // policy.
            val textModifier = BoxScopeInstance.align(Modifier, Alignment.Center)
            val text = stringResource(R.string.TAP_TO_CLOSE, `$composer`, 0)
            val color = Color.Companion.c()
            val fontWeight = FontWeight.Companion.e()
            // Only text, modifier, colour, 20 sp size and font weight are set. Every other
            // parameter is passed as null, zero or false.
            Text(text, textModifier, color, 20.sp, null, fontWeight, null, 0L, null, null, 0L, 0, false, 0, null, null,
                `$composer`, 200064, 0, 65488)
            // Closing order mirrors the openings: two inner groups, then the node, then the two
            // outer groups. Changing this order unbalances the composer.
            `$composer`.endReplaceableGroup()
            `$composer`.endReplaceableGroup()
            `$composer`.endNode()
            `$composer`.endReplaceableGroup()
            `$composer`.endReplaceableGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
