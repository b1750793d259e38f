package app.ui

import app.theme.AppColors
import d1.e1_2
import d1.p1_2
import n0.e2_2
import n0.l2_2
import n0.n2_2
import n0.q3_2

public fun NativeAdItem(composer: n0.m_2, changed: Int) {
    val localComposer = composer.r(844924491)
    // NativeAdItem has no arguments to compare, so the body is skipped only when changed is 0 and
    // u() holds. Any other value runs it in full.
    if (changed == 0 && localComposer.u()) {
        localComposer.C()
    } else {
        if (n0.o_2.K()) n0.o_2.V(844924491, changed, -1, "com.example.app.ui.NativeAdItem (NativeAdItem.kt:26)")
        val alignments = y0.b_2.a
        val contentAlignment = alignments.g()
        // Taking 4.852 as width over height, a 360 dp wide slot comes out about 74.2 dp tall (360
        // / 4.852).
        val modifierCompanion = androidx.compose.ui.e_2.a_5

        // Coloured slot, full width, with a fixed aspect ratio for the ad
        val containerModifier = androidx.compose.foundation.layout.c_2.b(
            androidx.compose.foundation.layout.o_2.h(
                androidx.compose.foundation.c_2.d(modifierCompanion, AppColors.primary, null, 2, null),
                0.0f, 1, null
            ),
            4.852f, false, 2, null
        )

        // Every group opened below is closed at the end, innermost first. There are six e() calls,
        // matched by six O() calls, and two t() calls, matched by two P() calls.
        localComposer.e(733328855)
        val boxPolicy = androidx.compose.foundation.layout.f_2.h(contentAlignment, false, localComposer, 6)
        localComposer.e(-1323940314)
        val boxHash = n0.j_2.a(localComposer, 0)
        val boxLocals = localComposer.G()
        val nodeFactory = s1.g_2.j1
        val boxConstructor = nodeFactory.a()
        val boxMaterializer = q1.x_2.c(containerModifier)
        // Nodes are emitted only when y() is an n0.f_2. Otherwise n0.j_2.c() is called before t().
        if (localComposer.y() !is n0.f_2) {
            n0.j_2.c()
        }
        localComposer.t()
        if (localComposer.o()) {
            localComposer.D(boxConstructor)
        } else {
            localComposer.I()
        }
        val boxUpdater = q3_2.a(localComposer)
        q3_2.c(boxUpdater, boxPolicy, nodeFactory.e())
        q3_2.c(boxUpdater, boxLocals, nodeFactory.g())
        val setBoxHash = nodeFactory.b()
        // The hash is written only when o() holds or f() differs from boxHash, so an unchanged
        // value is not set again on later passes.
        if (boxUpdater.o() || boxUpdater.f() != boxHash) {
            boxUpdater.K(boxHash)
            boxUpdater.J(boxHash, setBoxHash)
        }
        boxMaterializer.P(n2_2.a(n2_2.b(localComposer)), localComposer, 0)
        localComposer.e(2058660585)

        val columnModifier = androidx.compose.foundation.layout.o_2.f(modifierCompanion, 0.0f, 1, null)
        val columnArrangement = x.b_2.a.b()
        localComposer.e(-483455358)
        val columnPolicy = x.f_2.a(columnArrangement, alignments.j(), localComposer, 6)
        localComposer.e(-1323940314)
        val columnHash = n0.j_2.a(localComposer, 0)
        val columnLocals = localComposer.G()
        val columnConstructor = nodeFactory.a()
        val columnMaterializer = q1.x_2.c(columnModifier)
        if (localComposer.y() !is n0.f_2) {
            n0.j_2.c()
        }
        localComposer.t()
        if (localComposer.o()) {
            localComposer.D(columnConstructor)
        } else {
            localComposer.I()
        }
        val columnUpdater = q3_2.a(localComposer)
        q3_2.c(columnUpdater, columnPolicy, nodeFactory.e())
        q3_2.c(columnUpdater, columnLocals, nodeFactory.g())
        val setColumnHash = nodeFactory.b()
        if (columnUpdater.o() || columnUpdater.f() != columnHash) {
            columnUpdater.K(columnHash)
            columnUpdater.J(columnHash, setColumnHash)
        }
        columnMaterializer.P(n2_2.a(n2_2.b(localComposer)), localComposer, 0)
        localComposer.e(2058660585)
        val columnScope = x.i_2.a

        // Divider that fades out towards both ends, above the ad view
        val brushes = e1_2.b
        val colors = p1_2.b
        // Both ends are colors.f() passed through p1_2.o with 0.0f, and the 0.5 stop is colors.f()
        // unchanged. The bottom divider repeats these three stops, so the two must be edited
        // together.
        val topStops = arrayOf(
            0.0f to p1_2.g(p1_2.o(colors.f(), 0.0f, 0.0f, 0.0f, 0.0f, 14, null)),
            0.5f to p1_2.g(colors.f()),
            1.0f to p1_2.g(p1_2.o(colors.f(), 0.0f, 0.0f, 0.0f, 0.0f, 14, null))
        )
        val offsets = c1.f_2.b
        val topDividerModifier = androidx.compose.foundation.layout.o_2.h(
            androidx.compose.foundation.c_2.b(
                modifierCompanion,
                e1_2.a_2.d(brushes, topStops, offsets.c(), offsets.a(), 0, 8, null),
                null, 0.0f, 6, null
            ),
            0.0f, 1, null
        )
        val topDividerColor = colors.d()
        // The ad view below is weighted 1.0f in the column, so it gets whatever height the two 1
        // dp dividers leave, about 72 dp of a 74 dp slot.
        androidx.compose.material3.x_2.a(topDividerModifier, k2.h_2.p(1f), topDividerColor, localComposer, 432, 0)

        // The inflated native ad view takes the remaining height
        androidx.compose.ui.viewinterop.e_2.a(
            NativeAdViewFactory.instance,
            androidx.compose.foundation.layout.l_2.h(
                androidx.compose.foundation.layout.o_2.h(
                    x.g_2.a(columnScope, modifierCompanion, 1.0f, false, 2, null),
                    0.0f, 1, null
                ),
                k2.h_2.p(0f)
            ),
            null, localComposer, 6, 4
        )

        // Same fading divider below the ad view
        val bottomDividerModifier = androidx.compose.foundation.layout.o_2.h(
            androidx.compose.foundation.c_2.b(
                modifierCompanion,
                e1_2.a_2.d(
                    brushes,
                    arrayOf(
                        0.0f to p1_2.g(p1_2.o(colors.f(), 0.0f, 0.0f, 0.0f, 0.0f, 14, null)),
                        0.5f to p1_2.g(colors.f()),
                        1.0f to p1_2.g(p1_2.o(colors.f(), 0.0f, 0.0f, 0.0f, 0.0f, 14, null))
                    ),
                    offsets.c(), offsets.a(), 0, 8, null
                ),
                null, 0.0f, 6, null
            ),
            0.0f, 1, null
        )
        val bottomDividerColor = colors.d()
        androidx.compose.material3.x_2.a(bottomDividerModifier, k2.h_2.p(1f), bottomDividerColor, localComposer, 432, 0)

        // These calls close the groups in reverse order: the e() from 86, the column node, 63, 61,
        // 57, the box node, 33, then 31. Adding or removing a group means changing this list too.
        localComposer.O()
        localComposer.P()
        localComposer.O()
        localComposer.O()
        localComposer.O()
        localComposer.P()
        localComposer.O()
        localComposer.O()

        if (n0.o_2.K()) n0.o_2.U()
    }
    val scope: l2_2? = localComposer.A()
    // On restart NativeAdItem runs again with changed or 1. A null scope registers nothing.
    if (scope != null) scope.a { restartComposer: n0.m_2, _: Int -> NativeAdItem(restartComposer, e2_2.a(changed or 1)) }
}
