package app.ui

import androidx.compose.material3.p0_2
import androidx.compose.material3.t0_2
import androidx.compose.material3.x1_2
import app.theme.AppTextStyles
import com.cyravel.mostPopularRingtonesFree.R
import n0.e2_2
import n0.l2_2
import n0.n2_2
import n0.q3_2

public fun RateDialog(
    modifier: androidx.compose.ui.e_2,
    onRateDialogDismissed: (PromptResponse) -> Unit,
    composer: n0.m_2,
    changed: Int,
    flags: Int
) {
    var localModifier = modifier
    val localComposer = composer.r(777961817)
    // Bit 1 of flags means modifier was omitted. Its slot in changed is then forced to 6 and R()
    // is not consulted.
    val defaultModifier = flags and 1
    var localChanged: Int
    if (defaultModifier != 0) {
        localChanged = changed or 6
    } else if ((changed and 14) == 0) {
        localChanged = (if (localComposer.R(localModifier)) 4 else 2) or changed
    } else {
        localChanged = changed
    }
    if ((flags and 2) != 0) {
        localChanged = localChanged or 48
    } else if ((changed and 112) == 0) {
        localChanged = localChanged or (if (localComposer.n(onRateDialogDismissed)) 32 else 16)
    }
    // Mask 91 keeps bit 0 plus the 2/8 and 16/64 bits. Both arguments unchanged gives 2 | 16 = 18,
    // so the body may skip. A changed callback gives 34, and 34 and 91 = 2, so the body runs. A
    // restart with bit 0 set gives 19, which also always runs.
    if ((localChanged and 91) == 18 && localComposer.u()) {
        localComposer.C()
    } else {
        if (defaultModifier != 0) {
            // The default is resolved after the skip check. The restart lambda captures this value
            // and passes flags on unchanged.
            localModifier = androidx.compose.ui.e_2.a_5
        }
        if (n0.o_2.K()) n0.o_2.V(777961817, localChanged, -1, "com.example.app.ui.RateDialog (RateDialog.kt:40)")
        val dialogProperties = androidx.compose.ui.window.g_2(true, false, null, 4, null)

        // Dismissing the dialog counts as "not now"
        localComposer.e(1157296644)
        // The lambda is rebuilt only when R() reports a new callback or the stored slot equals
        // n0.m_2.a.a(). Otherwise the stored lambda is reused, so the dialog keeps one instance
        // across passes.
        val callbackChanged = localComposer.R(onRateDialogDismissed)
        var onDismissRequest: Any? = localComposer.f()
        if (callbackChanged || onDismissRequest == n0.m_2.a.a()) {
            // A dismiss request reports NOT_NOW, the same response as the full-width button. Only
            // the two row buttons give POSITIVE or NEGATIVE.
            onDismissRequest = { onRateDialogDismissed(PromptResponse.NOT_NOW) }
            localComposer.K(onDismissRequest)
        }
        localComposer.O()

        val dialogModifier = localModifier
        val dialogContent = { dialogComposer: n0.m_2, dialogChanged: Int ->
            if ((dialogChanged and 11) == 2 && dialogComposer.u()) {
                dialogComposer.C()
            } else {
                if (n0.o_2.K()) {
                    n0.o_2.V(1455815408, dialogChanged, -1, "com.example.app.ui.RateDialog.<anonymous> (RateDialog.kt:46)")
                }
                val surfaceColor = t0_2.a.a(dialogComposer, t0_2.b).c()
                // surfaceContent is wrapped under key -572269268, the same key rateDialogContent
                // passes to its trace call.
                val surfaceContent = { surfaceComposer: n0.m_2, surfaceChanged: Int ->
                    rateDialogContent(onRateDialogDismissed, surfaceComposer, surfaceChanged)
                }
                h0.k_2.a(
                    a1.e_2.a(dialogModifier, AppTextStyles.labelStyle), null, surfaceColor, 0L, null, 0.0f,
                    u0.c_2.b(dialogComposer, -572269268, true, surfaceContent) as (n0.m_2, Int) -> Unit,
                    dialogComposer, 1572864, 58
                )
                if (n0.o_2.K()) n0.o_2.U()
            }
        }
        androidx.compose.ui.window.a_2.a(
            onDismissRequest as () -> Unit,
            dialogProperties,
            u0.c_2.b(localComposer, 1455815408, true, dialogContent) as (n0.m_2, Int) -> Unit,
            localComposer, 432, 0
        )

        if (n0.o_2.K()) n0.o_2.U()
    }
    val scope: l2_2? = localComposer.A()
    if (scope != null) {
        val restartModifier = localModifier
        // The restart lambda re-runs RateDialog with the resolved modifier, the same callback and
        // flags, and changed or 1.
        scope.a { restartComposer: n0.m_2, _: Int ->
            RateDialog(
                restartModifier,
                onRateDialogDismissed,
                restartComposer,
                e2_2.a(changed or 1),
                flags
            )
        }
    }
}

// Image, title, rate / decline buttons, divider and a full-width "not now" button
private fun rateDialogContent(
    onRateDialogDismissed: (PromptResponse) -> Unit,
    composer: n0.m_2,
    changed: Int
) {
    // Mask 11 covers bits 1, 2 and 8. The body may skip only when 2 is set and both 1 and 8 are
    // clear.
    if ((changed and 11) == 2 && composer.u()) {
        composer.C()
    } else {
        if (n0.o_2.K()) {
            n0.o_2.V(-572269268, changed, -1, "com.example.app.ui.RateDialog.<anonymous>.<anonymous> (RateDialog.kt:51)")
        }
        val alignments = y0.b_2.a
        val horizontalAlignment = alignments.f()
        val modifierCompanion = androidx.compose.ui.e_2.a_5
        val theme = t0_2.a
        val themeFlags = t0_2.b
        val columnModifier = androidx.compose.foundation.c_2.c(
            modifierCompanion, theme.a(composer, themeFlags).A(), AppTextStyles.labelStyle
        )

        composer.e(-483455358)
        val arrangements = x.b_2.a
        val columnPolicy = x.f_2.a(arrangements.g(), horizontalAlignment, composer, 48)
        composer.e(-1323940314)
        val columnHash = n0.j_2.a(composer, 0)
        val columnLocals = composer.G()
        val nodeFactory = s1.g_2.j1
        val columnConstructor = nodeFactory.a()
        val columnMaterializer = q1.x_2.c(columnModifier)
        if (composer.y() !is n0.f_2) {
            n0.j_2.c()
        }
        composer.t()
        if (composer.o()) {
            composer.D(columnConstructor)
        } else {
            composer.I()
        }
        val columnUpdater = q3_2.a(composer)
        q3_2.c(columnUpdater, columnPolicy, nodeFactory.e())
        q3_2.c(columnUpdater, columnLocals, nodeFactory.g())
        val setColumnHash = nodeFactory.b()
        if (columnUpdater.o() || columnUpdater.f() != columnHash) {
            columnUpdater.K(columnHash)
            columnUpdater.J(columnHash, setColumnHash)
        }
        columnMaterializer.P(n2_2.a(n2_2.b(composer)), composer, 0)
        composer.e(2058660585)

        // Fixed gaps between image, title, buttons and divider come to 24 + 32 + 16 = 72 dp, plus
        // 8 dp of padding around the title.
        val topImage = v1.f_2.d(R.drawable.dialog_top_rate_image, composer, 6)
        val contentScale = q1.f_2.a.a()
        t.u_2.a(
            topImage, "", androidx.compose.foundation.layout.o_2.h(modifierCompanion, 0.0f, 1, null),
            null, contentScale, 0.0f, null, composer, 25016, 104
        )
        x.o0_2.a(androidx.compose.foundation.layout.o_2.i(modifierCompanion, k2.h_2.p(24f)), composer, 6)

        val titleModifier = androidx.compose.foundation.layout.l_2.h(
            androidx.compose.foundation.layout.o_2.h(modifierCompanion, 0.0f, 1, null), k2.h_2.p(8f)
        )
        val titleAlign = j2.i_2.b.a()
        val titleColor = theme.a(composer, themeFlags).p()
        x1_2.b(
            v1.i_2.a(R.string.rate_title, composer, 6), titleModifier, titleColor, 0L, null, null,
            null, 0L, null, j2.i_2.g(titleAlign), 0L, 0, false, 0, 0, null, null, composer, 48, 0, 130552
        )
        x.o0_2.a(androidx.compose.foundation.layout.o_2.i(modifierCompanion, k2.h_2.p(32f)), composer, 6)

        // Buttons row
        val rowModifier = androidx.compose.foundation.layout.o_2.h(modifierCompanion, 0.0f, 1, null)
        val rowArrangement = arrangements.e()
        // Everything opened for the row is closed right after the second button. The divider and
        // the "not now" button belong to the outer column.
        composer.e(693286680)
        val rowPolicy = x.j0_2.a(rowArrangement, alignments.k(), composer, 6)
        composer.e(-1323940314)
        val rowHash = n0.j_2.a(composer, 0)
        val rowLocals = composer.G()
        val rowConstructor = nodeFactory.a()
        val rowMaterializer = q1.x_2.c(rowModifier)
        if (composer.y() !is n0.f_2) {
            n0.j_2.c()
        }
        composer.t()
        if (composer.o()) {
            composer.D(rowConstructor)
        } else {
            composer.I()
        }
        val rowUpdater = q3_2.a(composer)
        q3_2.c(rowUpdater, rowPolicy, nodeFactory.e())
        q3_2.c(rowUpdater, rowLocals, nodeFactory.g())
        val setRowHash = nodeFactory.b()
        if (rowUpdater.o() || rowUpdater.f() != rowHash) {
            rowUpdater.K(rowHash)
            rowUpdater.J(rowHash, setRowHash)
        }
        rowMaterializer.P(n2_2.a(n2_2.b(composer)), composer, 0)
        composer.e(2058660585)

        // Each button remembers its own lambda under key 1157296644 and rebuilds it only when the
        // callback changes. The three lambdas differ only in the PromptResponse they send.
        composer.e(1157296644)
        val positiveChanged = composer.R(onRateDialogDismissed)
        var onPositive: Any? = composer.f()
        if (positiveChanged || onPositive == n0.m_2.a.a()) {
            onPositive = { onRateDialogDismissed(PromptResponse.POSITIVE) }
            composer.K(onPositive)
        }
        composer.O()
        val singletons = RateDialogSingletons
        p0_2.a(onPositive as () -> Unit, null, false, null, null, singletons.positiveButtonContent, composer, 196608, 30)

        composer.e(1157296644)
        val negativeChanged = composer.R(onRateDialogDismissed)
        var onNegative: Any? = composer.f()
        if (negativeChanged || onNegative == n0.m_2.a.a()) {
            onNegative = { onRateDialogDismissed(PromptResponse.NEGATIVE) }
            composer.K(onNegative)
        }
        composer.O()
        p0_2.a(onNegative as () -> Unit, null, false, null, null, singletons.negativeButtonContent, composer, 196608, 30)

        // These calls close the row's groups in reverse: the e() from 370, the row node, 347, then
        // 345.
        composer.O()
        composer.P()
        composer.O()
        composer.O()

        x.o0_2.a(androidx.compose.foundation.layout.o_2.i(modifierCompanion, k2.h_2.p(16f)), composer, 6)
        androidx.compose.material3.x_2.a(null, 0.0f, theme.a(composer, themeFlags).p(), composer, 0, 3)

        // "Not now" button
        val buttonColors = androidx.compose.material3.d_2.a.l(
            0L, theme.a(composer, themeFlags).p(), 0L, 0L, composer,
            androidx.compose.material3.d_2.o shl 12, 13
        )
        val notNowModifier = androidx.compose.foundation.layout.o_2.h(modifierCompanion, 0.0f, 1, null)
        composer.e(1157296644)
        val notNowChanged = composer.R(onRateDialogDismissed)
        var onNotNow: Any? = composer.f()
        if (notNowChanged || onNotNow == n0.m_2.a.a()) {
            onNotNow = { onRateDialogDismissed(PromptResponse.NOT_NOW) }
            composer.K(onNotNow)
        }
        composer.O()
        androidx.compose.material3.f_2.c(
            onNotNow as () -> Unit, notNowModifier, false, null, buttonColors, null, null, null, null,
            singletons.notNowButtonContent, composer, 805306416, 492
        )

        // These calls close the column's groups in reverse: the e() from 321, the column node,
        // 297, then 294.
        composer.O()
        composer.P()
        composer.O()
        composer.O()
        if (n0.o_2.K()) n0.o_2.U()
    }
}
