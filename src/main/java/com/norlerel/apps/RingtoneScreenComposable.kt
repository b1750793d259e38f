/*
 * Builds the ringtone list screen: it obtains a RingtoneListViewModel from the current store
 * owner, resolves the screen title, and lays out a column. A weighted box in that column holds the
 * list content, a dimming overlay and the action menu, with an optional banner below the box. A
 * single remembered MenuState holder, starting Collapsed, is shared by the overlay, the menu
 * callbacks and the back handler, so any of them can collapse the menu. Back presses are resolved
 * in a fixed order against the bottom sheet, that menu state and the nav controller.
 */
package com.norlerel.apps

import android.content.Context
import androidx.compose.material3.z_2
import androidx.compose.ui.e_2
import com.norlerel.apps.components.ActionMenu
import com.norlerel.apps.components.ActionMenuItem
import com.norlerel.apps.components.BottomBanner
import com.norlerel.apps.components.MenuState
import com.norlerel.apps.components.ScreenContent
import com.norlerel.apps.components.actionMenuItems
import app.ringtone.permission.UserAction
import com.norlerel.apps.util.AppConfig
import com.norlerel.apps.viewmodel.MainViewModel
import com.norlerel.apps.viewmodel.RingtoneListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import n0.d3_2
import n0.k1_2
import n0.m_2
import n0.n2_2
import n0.q3_2
import n0.w_2
import q1.i0_2
import q1.x_2
import s1.g_2
import x5.j_2

/**
 * The title state is written with the resolved title. The sheet state and the coroutine scope are
 * used only by the back handler.
 */
private class RingtoneScreenComposable(
    private val context: Context,
    private val sharedViewModel: MainViewModel,
    private val titleState: k1_2<String>,
    private val sheetState: z_2,
    private val coroutineScope: CoroutineScope,
) : Function4<r.d_2, j_2, m_2, Int, Unit> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: r.d_2,
        it: j_2,
        composer: m_2,
        flags: Int,
    ) {
        if (n0.o_2.K()) {
            n0.o_2.V(
                679882861,
                flags,
                -1,
                "com.norlerel.apps.RingtoneApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RingtoneApp.kt:280)",
            )
        }
        // Builds the view model from this screen's context and the shared view model; it is
        // registered for RingtoneListViewModel so the factory below can produce that type.
        val initializer: r3.a_2.() -> RingtoneListViewModel = {
            RingtoneListViewModel(context, sharedViewModel)
        }
        composer.e(419377738)
        // Throws IllegalStateException with this message when no store owner is available, so the
        // screen cannot compose without one.
        val viewModelStoreOwner =
            checkNotNull(s3.a_2.a_5.a(composer, 6)) {
                "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
            }
        val factoryBuilder = r3.c_2()
        factoryBuilder.a(RingtoneListViewModel::class, initializer)
        val factory: androidx.lifecycle.q0_2.b_2 = factoryBuilder.b()
        // Extras come from the owner when it is a j_2; any other owner gets the fallback
        // r3.a_2.a_3.b instead.
        val extras: r3.a_2 =
            if (viewModelStoreOwner is androidx.lifecycle.j_2) viewModelStoreOwner.g() else r3.a_2.a_3.b
        val createdViewModel =
            s3.b_2.b(RingtoneListViewModel::class.java, viewModelStoreOwner, null, factory, extras, composer, 36936, 0)
        composer.O()
        val viewModel = createdViewModel as RingtoneListViewModel
        // The raw title is published first, so titleState is set even when the resource lookup
        // below is skipped.
        setSearchText(titleState, viewModel.getTitleText())
        // A non-numeric title is treated as the name of a string resource.
        try {
            Integer.parseInt(viewModel.getTitleText())
        } catch (e: Exception) {
            // Example: a title of "favorites" resolves to the id of a string resource with that
            // name in this package, or to 0 if none exists, and in that case the raw text is kept.
            // A numeric title such as "42" never reaches this branch and stays as published above.
            val resourceId =
                context.resources.getIdentifier(
                    viewModel.getTitleText(),
                    "string",
                    context.packageName,
                )
            composer.e(-1075051483)
            val title =
                if (resourceId != 0) v1.i_2.a(resourceId, composer, 0) else viewModel.getTitleText()
            composer.O()
            setSearchText(titleState, title)
        }
        composer.e(-492369756)
        // The MenuState holder is built, starting Collapsed, only when the slot read here equals
        // the empty marker, and it is then stored with K(). Later passes cast and reuse the same
        // holder, so the menu keeps its state.
        var rememberedSheetValue = composer.f()
        val emptySlot = m_2.a
        if (rememberedSheetValue == emptySlot.a()) {
            rememberedSheetValue = d3_2.j(MenuState.Collapsed, null, 2, null)
            composer.K(rememberedSheetValue)
        }
        composer.O()
        val sheetValue = rememberedSheetValue as k1_2<MenuState>

        // Column
        composer.e(-483455358)
        val modifier = e_2.a_5
        val verticalArrangement = x.b_2.a.g()
        val alignment = y0.b_2.a
        val columnMeasurePolicy: i0_2 = x.f_2.a(verticalArrangement, alignment.j(), composer, 0)
        composer.e(-1323940314)
        val columnHash = n0.j_2.a(composer, 0)
        val columnLocals: w_2 = composer.G()
        val nodeFactory = g_2.j1
        val columnConstructor = nodeFactory.a()
        val columnContent = x_2.c(modifier)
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
        q3_2.c(columnUpdater, columnMeasurePolicy, nodeFactory.e())
        q3_2.c(columnUpdater, columnLocals, nodeFactory.g())
        val setColumnHash = nodeFactory.b()
        // The hash is stored and applied with J() only when o() is true or the stored value
        // differs from columnHash, so an unchanged hash skips that work.
        if (columnUpdater.o() || columnUpdater.f() != columnHash) {
            columnUpdater.K(columnHash)
            columnUpdater.J(columnHash, setColumnHash)
        }
        columnContent(n2_2.a(n2_2.b(composer)), composer, 0)
        composer.e(2058660585)

        // Box filling the remaining height
        val boxModifier = x.g_2.a(x.i_2.a, modifier, 1.0f, false, 2, null)
        composer.e(733328855)
        val boxMeasurePolicy: i0_2 = androidx.compose.foundation.layout.f_2.h(alignment.m(), false, composer, 0)
        composer.e(-1323940314)
        val boxHash = n0.j_2.a(composer, 0)
        val boxLocals: w_2 = composer.G()
        val boxConstructor = nodeFactory.a()
        val boxContent = x_2.c(boxModifier)
        if (composer.y() !is n0.f_2) {
            n0.j_2.c()
        }
        composer.t()
        if (composer.o()) {
            composer.D(boxConstructor)
        } else {
            composer.I()
        }
        val boxUpdater = q3_2.a(composer)
        q3_2.c(boxUpdater, boxMeasurePolicy, nodeFactory.e())
        q3_2.c(boxUpdater, boxLocals, nodeFactory.g())
        val setBoxHash = nodeFactory.b()
        if (boxUpdater.o() || boxUpdater.f() != boxHash) {
            boxUpdater.K(boxHash)
            boxUpdater.J(boxHash, setBoxHash)
        }
        boxContent(n2_2.a(n2_2.b(composer)), composer, 0)
        composer.e(2058660585)
        val boxScope: x.e_2 = androidx.compose.foundation.layout.g_2.a
        // The list content fills the whole box. The overlay and the menu are emitted after it in
        // the same box.
        ScreenContent(
            androidx.compose.foundation.layout.o_2.f(modifier, 0.0f, 1, null),
            viewModel,
            composer,
            70,
            0,
        )
        // The overlay is visible only while the menu state is Expanded. The enter and exit
        // transitions each join a second part whose lambda returns the full height unchanged.
        r.i_2.e(
            readSheetValue(sheetValue) == MenuState.Expanded,
            null,
            r.p_2.v(null, 0.0f, 3, null).c(r.p_2.I(null, { fullHeight: Int -> fullHeight }, 1, null)),
            r.p_2.x(null, 0.0f, 3, null).c(r.p_2.L(null, { fullHeight: Int -> fullHeight }, 1, null)),
            null,
            u0.c_2.b(composer, 528114585, true, RingtoneScreenComposableAnimatedContent2(sheetValue)),
            composer,
            200064,
            18,
        )
        // Skips the first two menu items; with five items, indices 2 to 4 are shown. The list must
        // have at least two entries or subList throws.
        val itemsList: List<ActionMenuItem> =
            actionMenuItems(composer, 0).subList(2, actionMenuItems(composer, 0).size)
        val currentSheetValue = readSheetValue(sheetValue)
        val menuModifier =
            androidx.compose.foundation.layout.l_2.h(boxScope.a(modifier, alignment.c()), k2.h_2.p(16))
        // The menu is passed as disabled whenever isProcessing() is true.
        val menuEnabled = !viewModel.isProcessing()
        composer.e(1157296644)
        // The change callback is rebuilt when R() reports that sheetValue changed or when the slot
        // is empty; otherwise the stored SheetStateUpdater2 is reused.
        val sheetValueChanged = composer.R(sheetValue)
        var onSheetValueChanged = composer.f()
        if (sheetValueChanged || onSheetValueChanged == emptySlot.a()) {
            onSheetValueChanged = SheetStateUpdater2(sheetValue)
            composer.K(onSheetValueChanged)
        }
        composer.O()
        // Both item callbacks collapse the menu before the view model sees the action, so the
        // overlay hides whichever item is chosen; the first callback always sends RINGTONE.
        ActionMenu(
            menuModifier,
            onSheetValueChanged as (MenuState) -> Unit,
            itemsList,
            currentSheetValue,
            {
                writeSheetValue(sheetValue, MenuState.Collapsed)
                viewModel.onUserAction(UserAction.RINGTONE)
            },
            { userAction: UserAction ->
                writeSheetValue(sheetValue, MenuState.Collapsed)
                viewModel.onUserAction(userAction)
            },
            menuEnabled,
            composer,
            512,
            0,
        )
        composer.O()
        composer.P()
        composer.O()
        composer.O()

        composer.e(-1075048389)
        // The banner is added only when AppConfig enables it, and the surrounding e/O pair runs
        // either way.
        if (AppConfig.isBannerEnabled()) {
            BottomBanner(composer, 0)
        }
        composer.O()
        composer.O()
        composer.P()
        composer.O()
        composer.O()

        // Back: hide the sheet first, then collapse the menu, then leave the screen.
        d.d_2.a(
            false,
            {
                // Hiding the sheet runs inside coroutineScope.launch, so this callback returns at
                // once and leaves the menu state untouched on that press.
                if (sheetState.g()) {
                    coroutineScope.launch {
                        sheetState.b()
                    }
                } else if (readSheetValue(sheetValue) == MenuState.Expanded) {
                    writeSheetValue(sheetValue, MenuState.Collapsed)
                } else {
                    // Navigation runs only when neither the sheet nor the menu is open, and
                    // onScreenClosed follows it.
                    sharedViewModel.getNavController().V()
                    viewModel.onScreenClosed()
                }
            },
            composer,
            0,
            1,
        )
        if (n0.o_2.K()) {
            n0.o_2.U()
        }
    }

    /** Dimmed full-size overlay shown while the menu is expanded; tapping it collapses the menu. */
    private class RingtoneScreenComposableAnimatedContent2(
        private val sheetValue: k1_2<MenuState>,
    ) : Function3<r.j_2, m_2, Int, Unit> {
        @Suppress("UNCHECKED_CAST")
        override fun invoke(
            animatedVisibilityScope: r.j_2,
            composer: m_2,
            flags: Int,
        ) {
            if (n0.o_2.K()) {
                n0.o_2.V(
                    528114585,
                    flags,
                    -1,
                    "com.norlerel.apps.RingtoneApp.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (RingtoneApp.kt:305)",
                )
            }
            // Fills the whole box, so the tap target covers the area behind the menu.
            val scrimModifier =
                androidx.compose.foundation.layout.o_2.f(
                    androidx.compose.foundation.c_2.d(
                        e_2.a_5,
                        d1.p1_2.o(d1.p1_2.b.a(), 0.6f, 0.0f, 0.0f, 0.0f, 14, null),
                        null,
                        2,
                        null,
                    ),
                    0.0f,
                    1,
                    null,
                )
            composer.e(1157296644)
            val sheetValueChanged = composer.R(sheetValue)
            var onScrimClick = composer.f()
            // The click lambda is cached like the outer callback and rebuilt only when sheetValue
            // changes or the slot is empty.
            if (sheetValueChanged || onScrimClick == m_2.a.a()) {
                onScrimClick = { writeSheetValue(sheetValue, MenuState.Collapsed) }
                composer.K(onScrimClick)
            }
            composer.O()
            val clickableModifier =
                androidx.compose.foundation.f_2.e(scrimModifier, false, null, null, onScrimClick as () -> Unit, 7, null)
            // The column gets no children; it exists only to carry the click modifier over the
            // full area.
            composer.e(-483455358)
            val measurePolicy: i0_2 = x.f_2.a(x.b_2.a.g(), y0.b_2.a.j(), composer, 0)
            composer.e(-1323940314)
            val compositeHash = n0.j_2.a(composer, 0)
            val locals: w_2 = composer.G()
            val nodeFactory = g_2.j1
            val constructor = nodeFactory.a()
            val content = x_2.c(clickableModifier)
            if (composer.y() !is n0.f_2) {
                n0.j_2.c()
            }
            composer.t()
            if (composer.o()) {
                composer.D(constructor)
            } else {
                composer.I()
            }
            val updater = q3_2.a(composer)
            q3_2.c(updater, measurePolicy, nodeFactory.e())
            q3_2.c(updater, locals, nodeFactory.g())
            val setCompositeHash = nodeFactory.b()
            if (updater.o() || updater.f() != compositeHash) {
                updater.K(compositeHash)
                updater.J(compositeHash, setCompositeHash)
            }
            content(n2_2.a(n2_2.b(composer)), composer, 0)
            composer.e(2058660585)
            composer.O()
            composer.P()
            composer.O()
            composer.O()
            if (n0.o_2.K()) {
                n0.o_2.U()
            }
        }
    }

    /**
     * Writes whatever MenuState the action menu reports into the shared holder, so the overlay and
     * the back handler see the same value.
     */
    private class SheetStateUpdater2(
        private val sheetValue: k1_2<MenuState>,
    ) : Function1<MenuState, Unit> {
        override fun invoke(it: MenuState) {
            writeSheetValue(sheetValue, it)
        }
    }

    companion object {
        /**
         * Every read and write of the menu state in this file goes through these two helpers.
         */
        private fun readSheetValue(state: k1_2<MenuState>): MenuState {
            return state.getValue_2()
        }

        private fun writeSheetValue(
            state: k1_2<MenuState>,
            value: MenuState,
        ) {
            state.setValue(value)
        }
    }
}
