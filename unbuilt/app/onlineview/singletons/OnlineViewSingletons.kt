/*
 * Holds four prebuilt UI lambdas. Each takes an h_2 value, a composer and an Int named changed,
 * and emits the same column: a square icon, a fixed gap, then a text label. Kotlin builds all four
 * once, when the object is first initialised. They differ only in their key number, drawable and
 * string resource, so any change to layout, sizing or text style must be copied to all four. Each
 * lambda either takes the short skip branch or runs a fixed sequence: gather the layout values,
 * set up the node through an updater, emit the three children, then make the trailing composer
 * calls in a fixed order.
 */
package app.onlineview.singletons

import a0.x1_2

import androidx.compose.ui.platform.b1_2

import c0.i_2
import c0.k_2
import c0.l2_2
import c0.m_2
import c0.p1_2

import c2.t_2

import com.velteno.jallalor.R

import g1.y_2

import i1.f_2

import p.b0_2

import s.c_2
import s.h_2
import s.m0_2
import s.p0_2

import s0.c2_2

import t1.c0_2

import ui.Dimensions

/** Contents of the online menu's mode buttons: an icon with its label below. */
object OnlineViewSingletons {
    /**
     * The key -2054445001 is passed both to j0.c_2.c here and to m_2.Z below, so a new key must be
     * changed in both places. The result of j0.c_2.c is cast to the property's function type.
     */
    val playButtonContent: (h_2, k_2, Int) -> Unit = j0.c_2.c(-2054445001, false) { animatedBox: h_2, composer: k_2, changed: Int ->
        if ((changed and 0x51) == 16 && composer.j()) {
            // This skip is reached only when the masked flags equal exactly 16 and composer.j() is
            // true. 0x51 is 81, so changed = 16 masks to 16 and qualifies. changed = 17 gives 17
            // and changed = 80 gives 80, so both fall to the else branch and rebuild the content.
            composer.G()
        } else {
            // m_2.Z here and m_2.Y at the end are both guarded by m_2.O(). They run as a pair
            // provided that result does not change during one call.
            if (m_2.O()) {
                m_2.Z(-2054445001, changed, -1, "com.example.common.ui.online.ComposableSingletons\$OnlineViewKt.lambda-1.<anonymous> (OnlineView.kt:109)")
            }
            // Column layout node holding the icon, a spacer and the label
            val alignment = n0.b_2.a.e()
            composer.y(-483455358)
            val modifier = n0.h_2.l0
            val measurePolicy = s.m_2.a(c_2.a.g(), alignment, composer, 48)
            composer.y(-1323940314)
            // These three values are read before the node exists and are written onto it at the
            // updater step. Each one is paired with its own composeUiNode member there, so adding
            // or dropping a read needs a matching l2_2.b call.
            val density = composer.u(b1_2.e())
            val layoutDirection = composer.u(b1_2.j())
            val viewConfiguration = composer.u(b1_2.n())
            val composeUiNode = f_2.h0
            val constructor = composeUiNode.a()
            // The materializer is built from the same base modifier now, but it is only invoked
            // after composer.c(), once the node's values are set.
            val materializer = y_2.a(modifier)
            if (composer.k() !is c0.f_2) {
                i_2.c()
            }
            composer.D()
            // When composer.g() is true the node is created through the constructor taken from
            // composeUiNode.a(). Otherwise composer.p() runs and the constructor goes unused.
            if (composer.g()) {
                composer.M(constructor)
            } else {
                composer.p()
            }
            composer.E()
            // Four l2_2.b calls feed one value and one composeUiNode member each into the same
            // updater: the measure policy first, then density, layout direction and view
            // configuration.
            val updater = l2_2.a(composer)
            l2_2.b(updater, measurePolicy, composeUiNode.d())
            l2_2.b(updater, density, composeUiNode.b())
            l2_2.b(updater, layoutDirection, composeUiNode.c())
            l2_2.b(updater, viewConfiguration, composeUiNode.f())
            composer.c()
            materializer.m0(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.y(2058660585)
            composer.y(-1163856341)
            val boxScope = s.p_2.a
            // The icon is ic_quick. Both size arguments to m0_2.s are Dimensions.scaled(100), so
            // the icon stays square at any scale factor.
            b0_2.a(l1.c_2.d(R.drawable.ic_quick, composer, 0), null, m0_2.s(modifier, c2.h_2.h(Dimensions.scaled(100)), c2.h_2.h(Dimensions.scaled(100))), null, null, 0.0f, null, composer, 56, 120)
            p0_2.a(m0_2.o(modifier, c2.h_2.h(Dimensions.scaled(8))), composer, 0)
            // The label is the PLAY string at text size Dimensions.scaled(18), placed below the
            // icon with the scaled(8) gap from the line above.
            x1_2.b(l1.e_2.a(R.string.PLAY, composer, 0), null, c2_2.b.i(), t_2.d(Dimensions.scaled(18)), null, c0_2.c.a(), null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 196992, 0, 65490)
            // The four composer.O calls here match, by count, the four composer.y calls above,
            // with composer.r() between the second and third. An edit to one side must keep that
            // count even.
            composer.O()
            composer.O()
            composer.r()
            composer.O()
            composer.O()
            if (m_2.O()) {
                m_2.Y()
            }
        }
    } as (h_2, k_2, Int) -> Unit

    /**
     * This lambda is the same column as playButtonContent, with ic_ranked and ONLINE_RANKING. Its
     * key 1479870944 is repeated in the m_2.Z call below.
     */
    val rankingButtonContent: (h_2, k_2, Int) -> Unit = j0.c_2.c(1479870944, false) { animatedBox: h_2, composer: k_2, changed: Int ->
        if ((changed and 0x51) == 16 && composer.j()) {
            composer.G()
        } else {
            if (m_2.O()) {
                m_2.Z(1479870944, changed, -1, "com.example.common.ui.online.ComposableSingletons\$OnlineViewKt.lambda-2.<anonymous> (OnlineView.kt:134)")
            }
            // Column layout node holding the icon, a spacer and the label
            val alignment = n0.b_2.a.e()
            composer.y(-483455358)
            // n0.h_2.l0 is used unchanged for the materializer and as the base that m0_2.s and
            // m0_2.o extend for the icon size and the gap.
            val modifier = n0.h_2.l0
            val measurePolicy = s.m_2.a(c_2.a.g(), alignment, composer, 48)
            composer.y(-1323940314)
            val density = composer.u(b1_2.e())
            val layoutDirection = composer.u(b1_2.j())
            val viewConfiguration = composer.u(b1_2.n())
            val composeUiNode = f_2.h0
            val constructor = composeUiNode.a()
            val materializer = y_2.a(modifier)
            // i_2.c() runs only when composer.k() is not a c0.f_2. Either way, control then
            // continues to composer.D().
            if (composer.k() !is c0.f_2) {
                i_2.c()
            }
            composer.D()
            if (composer.g()) {
                composer.M(constructor)
            } else {
                composer.p()
            }
            composer.E()
            val updater = l2_2.a(composer)
            l2_2.b(updater, measurePolicy, composeUiNode.d())
            l2_2.b(updater, density, composeUiNode.b())
            l2_2.b(updater, layoutDirection, composeUiNode.c())
            l2_2.b(updater, viewConfiguration, composeUiNode.f())
            composer.c()
            materializer.m0(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.y(2058660585)
            composer.y(-1163856341)
            val boxScope = s.p_2.a
            b0_2.a(l1.c_2.d(R.drawable.ic_ranked, composer, 0), null, m0_2.s(modifier, c2.h_2.h(Dimensions.scaled(100)), c2.h_2.h(Dimensions.scaled(100))), null, null, 0.0f, null, composer, 56, 120)
            p0_2.a(m0_2.o(modifier, c2.h_2.h(Dimensions.scaled(8))), composer, 0)
            // Only the string resource differs from the play label. The size, colour and trailing
            // Int arguments are copied from it and must stay in step.
            x1_2.b(l1.e_2.a(R.string.ONLINE_RANKING, composer, 0), null, c2_2.b.i(), t_2.d(Dimensions.scaled(18)), null, c0_2.c.a(), null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 196992, 0, 65490)
            composer.O()
            composer.O()
            composer.r()
            composer.O()
            composer.O()
            if (m_2.O()) {
                m_2.Y()
            }
        }
    } as (h_2, k_2, Int) -> Unit

    /**
     * This lambda is the same column again, with ic_multiplayer and ONLINE_FRIEND. Its key
     * 805804159 is shared with the m_2.Z call inside.
     */
    val friendButtonContent: (h_2, k_2, Int) -> Unit = j0.c_2.c(805804159, false) { animatedBox: h_2, composer: k_2, changed: Int ->
        if ((changed and 0x51) == 16 && composer.j()) {
            composer.G()
        } else {
            if (m_2.O()) {
                m_2.Z(805804159, changed, -1, "com.example.common.ui.online.ComposableSingletons\$OnlineViewKt.lambda-3.<anonymous> (OnlineView.kt:171)")
            }
            // Column layout node holding the icon, a spacer and the label
            val alignment = n0.b_2.a.e()
            composer.y(-483455358)
            val modifier = n0.h_2.l0
            val measurePolicy = s.m_2.a(c_2.a.g(), alignment, composer, 48)
            composer.y(-1323940314)
            val density = composer.u(b1_2.e())
            val layoutDirection = composer.u(b1_2.j())
            val viewConfiguration = composer.u(b1_2.n())
            val composeUiNode = f_2.h0
            val constructor = composeUiNode.a()
            val materializer = y_2.a(modifier)
            if (composer.k() !is c0.f_2) {
                i_2.c()
            }
            composer.D()
            if (composer.g()) {
                composer.M(constructor)
            } else {
                composer.p()
            }
            composer.E()
            // The updater is taken from the composer only after composer.E(), and composer.c() is
            // called once all four writes are done.
            val updater = l2_2.a(composer)
            l2_2.b(updater, measurePolicy, composeUiNode.d())
            l2_2.b(updater, density, composeUiNode.b())
            l2_2.b(updater, layoutDirection, composeUiNode.c())
            l2_2.b(updater, viewConfiguration, composeUiNode.f())
            composer.c()
            materializer.m0(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.y(2058660585)
            composer.y(-1163856341)
            val boxScope = s.p_2.a
            // The icon size of 100 scaled units is repeated in every lambda, so resizing one
            // button's icon alone makes the four buttons uneven.
            b0_2.a(l1.c_2.d(R.drawable.ic_multiplayer, composer, 0), null, m0_2.s(modifier, c2.h_2.h(Dimensions.scaled(100)), c2.h_2.h(Dimensions.scaled(100))), null, null, 0.0f, null, composer, 56, 120)
            p0_2.a(m0_2.o(modifier, c2.h_2.h(Dimensions.scaled(8))), composer, 0)
            x1_2.b(l1.e_2.a(R.string.ONLINE_FRIEND, composer, 0), null, c2_2.b.i(), t_2.d(Dimensions.scaled(18)), null, c0_2.c.a(), null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 196992, 0, 65490)
            composer.O()
            composer.O()
            composer.r()
            composer.O()
            composer.O()
            if (m_2.O()) {
                m_2.Y()
            }
        }
    } as (h_2, k_2, Int) -> Unit

    /**
     * This lambda is the same column again, with ic_tournament and ONLINE_TOURNAMENT. Its key
     * 131737374 is shared with the m_2.Z call inside.
     */
    val tournamentButtonContent: (h_2, k_2, Int) -> Unit = j0.c_2.c(131737374, false) { animatedBox: h_2, composer: k_2, changed: Int ->
        if ((changed and 0x51) == 16 && composer.j()) {
            composer.G()
        } else {
            if (m_2.O()) {
                m_2.Z(131737374, changed, -1, "com.example.common.ui.online.ComposableSingletons\$OnlineViewKt.lambda-4.<anonymous> (OnlineView.kt:198)")
            }
            // Column layout node holding the icon, a spacer and the label
            val alignment = n0.b_2.a.e()
            composer.y(-483455358)
            val modifier = n0.h_2.l0
            val measurePolicy = s.m_2.a(c_2.a.g(), alignment, composer, 48)
            composer.y(-1323940314)
            val density = composer.u(b1_2.e())
            val layoutDirection = composer.u(b1_2.j())
            val viewConfiguration = composer.u(b1_2.n())
            val composeUiNode = f_2.h0
            val constructor = composeUiNode.a()
            val materializer = y_2.a(modifier)
            if (composer.k() !is c0.f_2) {
                i_2.c()
            }
            composer.D()
            if (composer.g()) {
                composer.M(constructor)
            } else {
                composer.p()
            }
            composer.E()
            val updater = l2_2.a(composer)
            l2_2.b(updater, measurePolicy, composeUiNode.d())
            l2_2.b(updater, density, composeUiNode.b())
            l2_2.b(updater, layoutDirection, composeUiNode.c())
            l2_2.b(updater, viewConfiguration, composeUiNode.f())
            composer.c()
            materializer.m0(p1_2.a(p1_2.b(composer)), composer, 0)
            composer.y(2058660585)
            composer.y(-1163856341)
            val boxScope = s.p_2.a
            b0_2.a(l1.c_2.d(R.drawable.ic_tournament, composer, 0), null, m0_2.s(modifier, c2.h_2.h(Dimensions.scaled(100)), c2.h_2.h(Dimensions.scaled(100))), null, null, 0.0f, null, composer, 56, 120)
            p0_2.a(m0_2.o(modifier, c2.h_2.h(Dimensions.scaled(8))), composer, 0)
            // The tournament label uses the ONLINE_TOURNAMENT string, with the same text style
            // arguments as the other three labels.
            x1_2.b(l1.e_2.a(R.string.ONLINE_TOURNAMENT, composer, 0), null, c2_2.b.i(), t_2.d(Dimensions.scaled(18)), null, c0_2.c.a(), null, 0L, null, null, 0L, 0, false, 0, null, null, composer, 196992, 0, 65490)
            composer.O()
            composer.O()
            composer.r()
            composer.O()
            composer.O()
            // This closing m_2.Y call is paired with the m_2.Z call at the top of this lambda.
            if (m_2.O()) {
                m_2.Y()
            }
        }
    } as (h_2, k_2, Int) -> Unit
}
