/*
 * Holds three lambdas, each wrapped by m0.c_2.c with its own fixed key, and each draws one string
 * resource: DELETE_OK, DELETE_CANCEL or DELETE_MESSAGE. The first two take a k0_2 value, a
 * composer and a changed mask; the third takes only the composer and the mask.
 */
package ui.home.link

import com.velteno.jallalor.R

import d0.x1_2

import f0.k_2
import f0.m_2

import o1.e_2

import v.k0_2

import v0.c2_2

object LinkUpdateViewComposables {
  val deleteOkLambda: Function3<k0_2, k_2, Int, Unit> = m0.c_2.c(-976714768, false) { button: k0_2, composer: k_2, changed: Int ->
    if ((changed and 0x51) == 16 && composer.i()) {
      composer.E()
    } else {
      if (m_2.O()) {
        m_2.Z(
            -976714768,
            changed,
            -1,
            "com.acmeplay.common.ui.home.link.ComposableSingletons\$LinkUpdateViewKt.lambda-1.<anonymous> (LinkUpdateView.kt:145)"
        )
      }
      x1_2.b(
          e_2.a(R.string.DELETE_OK, composer, 0), null, c2_2.b.i(), 0L,
          null, null, null, 0L, null, null, 0L, 0, false, 0, null,
          null, composer, 384, 0, 65530
      )
      if (m_2.O()) {
        m_2.Y()
      }
    }
  } as Function3<k0_2, k_2, Int, Unit>

  val deleteCancelLambda: Function3<k0_2, k_2, Int, Unit> = m0.c_2.c(1913060850, false) { button: k0_2, composer: k_2, changed: Int ->
    if ((changed and 0x51) == 16 && composer.i()) {
      composer.E()
    } else {
      if (m_2.O()) {
        m_2.Z(
            1913060850,
            changed,
            -1,
            "com.acmeplay.common.ui.home.link.ComposableSingletons\$LinkUpdateViewKt.lambda-2.<anonymous> (LinkUpdateView.kt:156)"
        )
      }
      x1_2.b(
          e_2.a(R.string.DELETE_CANCEL, composer, 0), null, c2_2.b.i(), 0L,
          null, null, null, 0L, null, null, 0L, 0, false, 0, null,
          null, composer, 384, 0, 65530
      )
      if (m_2.O()) {
        m_2.Y()
      }
    }
  } as Function3<k0_2, k_2, Int, Unit>

  val deleteMessageLambda: Function2<k_2, Int, Unit> = m0.c_2.c(2113633284, false) { composer: k_2, changed: Int ->
    if ((changed and 0xb) == 2 && composer.i()) {
      composer.E()
    } else {
      if (m_2.O()) {
        m_2.Z(
            2113633284,
            changed,
            -1,
            "com.acmeplay.common.ui.home.link.ComposableSingletons\$LinkUpdateViewKt.lambda-3.<anonymous> (LinkUpdateView.kt:138)"
        )
      }
      // Unlike the other two texts, this one passes 0L in place of c2_2.b.i() and 0 where they
      // pass 384.
      x1_2.b(
          e_2.a(R.string.DELETE_MESSAGE, composer, 0), null, 0L, 0L,
          null, null, null, 0L, null, null, 0L, 0, false, 0, null,
          null, composer, 0, 0, 65534
      )
      if (m_2.O()) {
        m_2.Y()
      }
    }
  } as Function2<k_2, Int, Unit>
}
