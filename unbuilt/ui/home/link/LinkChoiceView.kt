/*
 * Draws a padded column holding a description line and two bordered, clickable labels. Their
 * clicks play the shared SingleSoundPlayer sound and then call viewModel.retrieve or
 * viewModel.linkOverride. Every size is a multiple of one scale factor that is read from
 * SizeCalculatorImpl and kept through composer_, so a scale of 1.5 turns each 16 into 24 and each
 * 32 into 48. Each label row repeats the same run of composer_ calls as the outer column. The
 * method ends by handing composer_.k() a lambda that calls showLinkChoice again.
 */
package ui.home.link

import androidx.compose.ui.platform.a1_2

import app.viewmodel.AppViewModel

import com.velteno.jallalor.R

import d0.x1_2

import f0.i_2
import f0.k_2
import f0.l2_2
import f0.m_2
import f0.p1_2

import f2.t_2

import j1.y_2

import o1.e_2

import q0.h_2

import s.n_2

import sizing.SizeCalculatorImpl

import sound.SingleSoundPlayer

import v.b0_2
import v.i0_2
import v.m0_2
import v.p0_2
import v.p_2

import v0.c2_2

import w1.c0_2

object LinkChoiceView {

  fun showLinkChoice(appViewModel: AppViewModel, viewModel: LinkViewModel, composer: k_2, changed: Int) {
    var composer_ = composer
    composer_ = composer_.h(-502419800)
    if (m_2.O()) {
      m_2.Z(
          -502419800,
          changed,
          -1,
          "com.acmeplay.common.ui.home.link.LinkChoiceView (LinkChoiceView.kt:24)"
      )
    }
    // the device scale factor is remembered across recompositions
    composer_.v(-492369756)
    var rememberedValue = composer_.w()
    // SizeCalculatorImpl is asked only when the value read back from composer_.w() is the very
    // object returned by k_2.a.a(); once composer_.p has received the result, later passes reuse
    // it.
    if (rememberedValue === k_2.a.a()) {
      val sizeCalculator = SizeCalculatorImpl.getInstance()
      rememberedValue = sizeCalculator.getScaleFactor()
      composer_.p(rememberedValue)
    }
    composer_.M()
    // Casting through Number accepts any numeric type for the kept value, but a non-numeric value
    // would fail here.
    val scale = (rememberedValue as Number).toFloat()
    // Only the second and fourth arguments carry 16*scale and the third and fifth are 0, so at
    // scale 2 the column gets 32 on two sides and nothing on the other two.
    val topPadding = b0_2.m(
        h_2.h8,
        f2.h_2.i(16f * scale),
        0f,
        f2.h_2.i(16f * scale),
        0f,
        10,
        null
    )
    val horizontalAlignment = q0.b_2.a.e()
    val verticalArrangement = v.c_2.a.b()
    composer_.v(-483455358)
    val columnMeasurePolicy = v.m_2.a(verticalArrangement, horizontalAlignment, composer_, 54)
    composer_.v(-1323940314)
    val composelocal1 = composer_.m(a1_2.e())
    val layoutDirection = composer_.m(a1_2.j())
    val composelocal3 = composer_.m(a1_2.n())
    val uiNode = l1.f_2.b8
    val nodeConstructor = uiNode.a()
    val materializerOf = y_2.a(topPadding)
    if (composer_.j() !is f0.f_2) {
      i_2.c()
    }
    composer_.A()
    if (composer_.f()) {
      composer_.O(nodeConstructor)
    } else {
      composer_.o()
    }
    composer_.B()
    val updater = l2_2.a(composer_)
    l2_2.b(updater, columnMeasurePolicy, uiNode.d())
    l2_2.b(updater, composelocal1, uiNode.b())
    l2_2.b(updater, layoutDirection, uiNode.c())
    l2_2.b(updater, composelocal3, uiNode.f())
    composer_.c()
    materializerOf(p1_2.a(p1_2.b(composer_)), composer_, 0)
    composer_.v(2058660585)
    composer_.v(-1163856341)
    val columnScope = p_2.a

    p0_2.a(m0_2.o(h_2.h8, f2.h_2.i(32f * scale)), composer_, 6)
    // The description passes c0_2.b.e() and a c2.i_2.g value where the labels below pass
    // c0_2.b.f() and null, and it is sized from 17*scale against 18*scale for the labels.
    x1_2.b(
        e_2.a(R.string.LINK_CHOICE_DESC, composer_, 0),
        null,
        c2_2.b.i(),
        t_2.d((17f * scale)),
        null, c0_2.b.e(),
        null,
        0L, null,
        c2.i_2.g(c2.i_2.b.a()),
        0L, 0, false,
        0, null, null, composer_, 200064, 0, 64978
    )

    p0_2.a(m0_2.o(h_2.h8, f2.h_2.i(32f * scale)), composer_, 6)
    val modifier = s0.d_2.a(h_2.h8, a0.g_2.h())
    val relAndBorder = s.i_2.g(modifier, f2.h_2.i(3f * scale), c2_2.b.i(), a0.g_2.h())
    val boxMeasurePolicy = n_2.e(relAndBorder, false, null, null, {
      // The sound starts before viewModel.retrieve runs, so it plays even if retrieve then fails.
      SingleSoundPlayer.getInstance().play()
      viewModel.retrieve();
    }, 7, null);
    // The arguments alternate between 32*scale and 10*scale, so at scale 1 the label gets 32, 10,
    // 32, 10.
    val topAndBottom = b0_2.l(
        boxMeasurePolicy, f2.h_2.i(32f * scale),
        f2.h_2.i(10f * scale), f2.h_2.i(32f * scale), f2.h_2.i(10f * scale)
    )
    val verticalArrBottom = v.c_2.a.b()
    val verticalArrTop = q0.b_2.a.f()
    composer_.v(693286680)
    val columnMeasurePolicy2 = i0_2.a(verticalArrBottom, verticalArrTop, composer_, 54)
    composer_.v(-1323940314)


    val composelocal1_2 = composer_.m(a1_2.e())
    val composelocal2_2 = composer_.m(a1_2.j())
    val composelocal3_2 = composer_.m(a1_2.n())
    val uiNode2 = l1.f_2.b8
    val nodeConstructor2 = uiNode2.a()
    val materializerOf2 = y_2.a(topAndBottom)
    if (composer_.j() !is f0.f_2) {
      i_2.c();
    }
    composer_.A()
    if (composer_.f()) {
      composer_.O(nodeConstructor2)
    } else {
      composer_.o()
    }
    composer_.B()
    val updater2 = l2_2.a(composer_)
    l2_2.b(updater2, columnMeasurePolicy2, uiNode2.d())
    l2_2.b(updater2, composelocal1_2, uiNode2.b())
    l2_2.b(updater2, composelocal2_2, uiNode2.c())
    l2_2.b(updater2, composelocal3_2, uiNode2.f())
    composer_.c();
    materializerOf2(p1_2.a(p1_2.b(composer_)), composer_, 0)
    composer_.v(2058660585);
    composer_.v(-678309503)
    val RowScope = v.l0_2.a;
    x1_2.b(
        e_2.a(R.string.LINK_RETRIEVE_BUTTON, composer_, 0), null, c2_2.b.i(),
        t_2.d((18f * scale)),
        null,
        c0_2.b.f(),
        null,
        0L, null, null, 0L, 0,
        false, 0, null, null, composer_, 200064, 0, 65490
    );
    // This five-call run follows each label row and appears again at the end of the outer column,
    // so a new row built the same way needs its own copy placed in the same spot.
    composer_.M();
    composer_.M();
    composer_.q();
    composer_.M();
    composer_.M();
    p0_2.a(m0_2.o(h_2.h8, f2.h_2.i(16f * scale)), composer_, 6)
    val modifier2 = s0.d_2.a(h_2.h8, a0.g_2.h())
    val relAndBorder2 = s.i_2.g(modifier2, f2.h_2.i(3f * scale), c2_2.b.i(), a0.g_2.h())
    val boxMeasurePolicy2 = n_2.e(relAndBorder2, false, null, null, {
      SingleSoundPlayer.getInstance().play()
      viewModel.linkOverride();
    }, 7, null);
    val topAndBottom2 = b0_2.l(
        boxMeasurePolicy2, f2.h_2.i(32f * scale),
        f2.h_2.i(10f * scale), f2.h_2.i(32f * scale), f2.h_2.i(10f * scale)
    )
    val verticalArrBottom2 = v.c_2.a.b()
    val verticalArrTop2 = q0.b_2.a.f()
    composer_.v(693286680)
    val columnMeasurePolicy3 = i0_2.a(verticalArrBottom2, verticalArrTop2, composer_, 54)
    composer_.v(-1323940314)


    val composelocal1_3 = composer_.m(a1_2.e())
    val composelocal2_3 = composer_.m(a1_2.j())
    val composelocal3_3 = composer_.m(a1_2.n())
    val uiNode3 = l1.f_2.b8
    val nodeConstructor3 = uiNode3.a()
    val materializerOf3 = y_2.a(topAndBottom2)
    if (composer_.j() !is f0.f_2) {
      i_2.c();
    }
    composer_.A()
    if (composer_.f()) {
      composer_.O(nodeConstructor3)
    } else {
      composer_.o()
    }
    composer_.B()
    val updater3 = l2_2.a(composer_)
    l2_2.b(updater3, columnMeasurePolicy3, uiNode3.d())
    l2_2.b(updater3, composelocal1_3, uiNode3.b())
    l2_2.b(updater3, composelocal2_3, uiNode3.c())
    l2_2.b(updater3, composelocal3_3, uiNode3.f())
    composer_.c();
    materializerOf3(p1_2.a(p1_2.b(composer_)), composer_, 0)
    composer_.v(2058660585);
    composer_.v(-678309503)
    val RowScope_2 = v.l0_2.a;

    x1_2.b(
        e_2.a(R.string.LINK_OVERRIDE_BUTTON, composer_, 0), null, c2_2.b.i(),
        t_2.d((18f * scale)),
        null,
        c0_2.b.f(),
        null,
        0L, null, null, 0L, 0,
        false, 0, null, null, composer_, 200064, 0, 65490
    );
    composer_.M();
    composer_.M();
    composer_.q();
    composer_.M();
    composer_.M();
    p0_2.a(m0_2.o(h_2.h8, f2.h_2.i(16f * scale)), composer_, 6)
    composer_.M();
    composer_.M();
    composer_.q();
    composer_.M();
    composer_.M();
    // m_2.Y sits under the same m_2.O() check as m_2.Z at the start, so either both run or neither
    // does.
    if (m_2.O()) {
      m_2.Y()
    }
    val finalComposer = composer_.k()
    // When composer_.k() returns null no lambda is registered; otherwise the lambda calls
    // showLinkChoice with a new composer and with changed's lowest bit set, so 0 becomes 1 and 6
    // becomes 7.
    if (finalComposer != null) {
      finalComposer.a { nextComposer: k_2, _: Int ->
        showLinkChoice(appViewModel, viewModel, nextComposer, changed or 1)
      };
    }
  }
}
