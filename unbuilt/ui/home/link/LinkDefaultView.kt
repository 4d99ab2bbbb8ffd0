/*
 * Draws a column with a description line, an email field and a password field tied to
 * viewModel.email and viewModel.password, and a bordered clickable label that calls
 * viewModel.link. As in LinkChoiceView, one scale factor is read from SizeCalculatorImpl and kept
 * through composer_, and every padding, spacer and text size is a multiple of it. Each field reads
 * its current value on every pass and writes each edit straight back to the view model.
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

import input.InputFieldView

import j1.y_2

import o1.e_2

import q0.h_2

import s.n_2

import sizing.SizeCalculatorImpl

import v.b0_2
import v.i0_2
import v.m0_2
import v.p0_2
import v.p_2

import v0.c2_2

import w1.c0_2

object LinkDefaultView {

  fun showLinkDefault(appViewModel: AppViewModel, viewModel: LinkViewModel, composer: k_2, changed: Int) {
    var composer_ = composer
    composer_ = composer_.h(-878280054)
    if (m_2.O()) {
      m_2.Z(
          -878280054,
          changed,
          -1,
          "com.acmeplay.common.ui.home.link.LinkDefaultView (LinkDefaultView.kt:24)"
      )
    }

    // the device scale factor is remembered across recompositions
    composer_.v(-492369756)
    // As in LinkChoiceView, SizeCalculatorImpl is asked only when composer_.w() returns the object
    // from k_2.a.a().
    var rememberedValue = composer_.w()
    if (rememberedValue === k_2.a.a()) {
      val sizeCalculator = SizeCalculatorImpl.getInstance()
      rememberedValue = sizeCalculator.getScaleFactor()
      composer_.p(rememberedValue)
    }
    composer_.M()
    val scale = (rememberedValue as Number).toFloat()

    // The modifier starts from m0_2.n(h_2.h8, 0.0f, 1, null) and then gets 8*scale in the second
    // and fourth arguments, half of the 16*scale that LinkChoiceView uses.
    val topPadding = b0_2.m(
        m0_2.n(
            h_2.h8,
            0.0f,
            1,
            null
        ), f2.h_2.i(8f * scale), 0f, f2.h_2.i(8f * scale), 0f, 10, null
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
      i_2.c();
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

    x1_2.b(
        e_2.a(R.string.LINK_DESC, composer_, 0),
        null,
        c2_2.b.i(),
        t_2.d((17f * scale)),
        null,
        c0_2.b.e(),
        null,
        0L,
        null,
        c2.i_2.g(c2.i_2.b.a()),
        0L, 0, false,
        0, null, null, composer_,
        200064, 0, 64978
    )
    p0_2.a(m0_2.o(h_2.h8, f2.h_2.i(16f * scale)), composer_, 6)
    // The shown text comes from viewModel.email.value, and the callback stores each new string
    // there, so the next pass shows what was typed. The as String cast throws if that value is
    // null or not a String.
    InputFieldView.showInputField(
        appViewModel,
        viewModel.email.value as String,
        e_2.a(R.string.LINK_EMAIL, composer_, 0),
        c2_2.b.i(),
        m0_2.m(h_2.h8, 0.5f),
        { str: String ->
          viewModel.email.value = str;
        },
        composer_,
        27656,
        0
    )
    p0_2.a(m0_2.o(h_2.h8, f2.h_2.i(16f * scale)), composer_, 6)

    // Built like the email field but tied to viewModel.password; both get m0_2.m(h_2.h8, 0.5f) and
    // c2_2.b.i().
    InputFieldView.showInputField(
        appViewModel,
        viewModel.password.value as String,
        e_2.a(R.string.LINK_PASSWORD, composer_, 0),
        c2_2.b.i(),
        m0_2.m(h_2.h8, 0.5f),
        { str: String ->
          viewModel.password.value = str;
        },
        composer_,
        27656,
        0
    )
    p0_2.a(m0_2.o(h_2.h8, f2.h_2.i(16f * scale)), composer_, 6)
    val modifier = s0.d_2.a(h_2.h8, a0.g_2.h())
    val relAndBorder = s.i_2.g(modifier, f2.h_2.i(3f * scale), c2_2.b.i(), a0.g_2.h())
    // The click calls viewModel.link directly, with none of the SingleSoundPlayer call that the
    // LinkChoiceView labels make first.
    val boxMeasurePolicy = n_2.e(relAndBorder, false, null, null, {
      viewModel.link();
    }, 7, null);

    // As in LinkChoiceView, 32*scale and 10*scale alternate, so at scale 1.5 the label gets 48,
    // 15, 48, 15.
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
        e_2.a(R.string.LINK_BUTTON, composer_, 0), null, c2_2.b.i(),
        t_2.d((18f * scale)),
        null,
        c0_2.b.f(),
        null,
        0L, null, null, 0L, 0,
        false, 0, null, null, composer_, 200064, 0, 65490
    );
    // Ten calls follow with no spacer between them: the first five match the run after each
    // LinkChoiceView row and the second five match the run that ends that view, so an element
    // placed after the button belongs between the two runs.
    composer_.M();
    composer_.M();
    composer_.q();
    composer_.M();
    composer_.M();
    composer_.M();
    composer_.M();
    composer_.q();
    composer_.M();
    composer_.M();
    if (m_2.O()) {
      m_2.Y()
    }
    // The lambda is registered only when composer_.k() is non-null, and it passes changed or 1, so
    // 4 becomes 5.
    val finalComposer = composer_.k()
    if (finalComposer != null) {
      finalComposer.a { nextComposer: k_2, _: Int ->
        showLinkDefault(
            appViewModel,
            viewModel,
            nextComposer,
            changed or 1
        )
      };
    }
  }


}
