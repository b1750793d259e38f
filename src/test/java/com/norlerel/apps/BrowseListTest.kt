/*
 * Each test starts from a new-install database and opens the list through AppDriver, then finds
 * controls by semantics and position instead of test tags. The closed drawer's nodes lie at
 * negative x, so the helpers keep only nodes whose left edge is at 0 or more. Buttons are told
 * apart by where they sit (above the list's first row, within a row, inside a popup) and are
 * sorted left to right or top to bottom. A node found this way is turned back into an interaction
 * by matching its semantics id. shownListItems reads the list from the activity's view model, so
 * counts can be checked beyond what fits on screen.
 */
package com.norlerel.apps

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso.onView
import androidx.test.espresso.assertion.ViewAssertions.matches
import androidx.test.espresso.matcher.ViewMatchers.isDisplayed
import androidx.test.espresso.matcher.ViewMatchers.withText
import app.ads.AppPrefs
import app.ui.ListItem
import app.ui.ListItemType
import app.viewmodel.RingtonesListViewModel
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.hamcrest.Matchers.containsString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Browsing the ringtone list from the app's start: first fill, tabs, search, drawer, back. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class BrowseListTest {
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * The database is rebuilt before every test, so the first-open fill runs in each one.
     */
    @Before fun freshDatabase() = newInstallDatabase()

    @Test fun firstOpenFillsTheDatabaseAndListsItsRowsInOrder() {
        val main = AppDriver.openList(compose)
        // The predicate waits for an emission holding 30 Ringtone items, since the fill lands
        // after the list first shows and earlier emissions have fewer.
        val items = shownListItems(main) { it.count { i -> i is Ringtone } == 30 }
        // The table is read directly: it holds 80 rows in categories 1 to 4, while the list shows
        // only 30 of them.
        val rows = runBlocking { RingtonesDB.getDatabase(AppDriver.app).ringtoneDao().observeAllRingtones().first() }
        assertEquals(80, rows.size)
        // distinct then sorted keeps this check independent of row order.
        assertEquals(listOf(1, 2, 3, 4), rows.map { it.categoryIndex }.distinct().sorted())

        // Record, upload, the 25 free ones, the 5 locked bonus ones, then the app rows and more apps.
        val ringtones = items.filterIsInstance<Ringtone>()
        assertEquals(listOf(ListItemType.RECORD_ITEM, ListItemType.UPLOAD_ITEM), items.take(2))
        assertEquals("Cinematic Chase", ringtones[0].ringtoneName)
        assertEquals(List(25) { false } + List(5) { true }, ringtones.map { it.isRewarded })
        assertEquals(List(25) { 1 } + List(5) { 2 }, ringtones.map { it.categoryIndex })
        assertEquals(listOf(ListItemType.FIRST_APP_ITEM, ListItemType.SECOND_APP_ITEM, ListItemType.MORE_APPS_ITEM),
            items.takeLast(3))

        AppDriver.waitForText(compose, "Cinematic Chase")
        val list = onScreen(hasScrollToIndexAction())
        // The index comes from the combined list, which also counts the record and upload rows
        // ahead of the ringtones.
        list.performScrollToIndex(items.indexOf(ringtones[25]))
        // A substring match is used because a row's text node may hold more than the name.
        compose.onNodeWithText("Reggaeton Mix", substring = true).assertIsDisplayed()
        list.performScrollToIndex(items.lastIndex)
        compose.onNodeWithText("Old phone ringtones", substring = true).assertIsDisplayed()
        onScreen(hasText("More apps")).assertIsDisplayed()
    }

    @Test fun tabsAndSearchFilterTheList() {
        AppDriver.openList(compose)
        AppDriver.waitForText(compose, "Dreamy Tines")
        // Marking a favourite first gives the favourites tab a row to show.
        click(rowButtons("Dreamy Tines")[1]) // the heart

        click(topBarButtons().last()) // the tab menu
        click(popupButtons()[1]) // favourites
        AppDriver.waitForText(compose, "Dreamy Tines")
        // assertGone polls for up to 10 s instead of checking once.
        assertGone("Cinematic Chase")
        click(topBarButtons().last())
        click(popupButtons()[0]) // all
        AppDriver.waitForText(compose, "Cinematic Chase")

        click(topBarButtons()[1]) // search
        // The upper-case query finds "Fantasy Bells", so the filter must match without regard to
        // case.
        compose.onNode(hasSetTextAction()).performTextInput("BELL")
        AppDriver.waitForText(compose, "Fantasy Bells")
        assertGone("Cinematic Chase")
        // The keyboard's search key keeps the query and its filter.
        compose.onNode(hasSetTextAction()).performImeAction()
        compose.waitForIdle()
        compose.onNode(hasSetTextAction()).assertTextEquals("BELL")
        assertTrue(compose.onAllNodesWithText("Cinematic Chase").fetchSemanticsNodes().isEmpty())
        compose.onNodeWithContentDescription("Close search").performClick()
        AppDriver.waitForText(compose, "Cinematic Chase")
        // Closing the search removes the text field from the tree, not just its text.
        assertTrue(compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty())
    }

    @Test fun drawerShowsTheAboutContentAndItsLinks() {
        AppDriver.openList(compose)
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForIdle()
        for (title in listOf("How to set an alarm sound", "How to add a widget", "Privacy policy", "Share")) {
            // onScreen picks the copy at x ≥ 0, which is the open drawer's.
            onScreen(hasText(title)).assertIsDisplayed()
        }
        compose.onNodeWithText("How to set an alarm sound").performClick()
        compose.waitForIdle()
        // The help text is found through Espresso's view matching, so it is shown in an Android
        // View rather than as a compose node.
        onView(withText(containsString("Set as alarm"))).check(matches(isDisplayed()))

        compose.onNodeWithText("Privacy policy").performClick()
        // nextStartedActivity returns and removes the oldest recorded intent, so the share check
        // below sees only its own.
        val view = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertTrue(view.dataString!!.endsWith("privacy-policy/"))
        compose.onNodeWithText("Share").performClick()
        val share = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains(AppDriver.app.packageName))
    }

    @Test fun backClosesTheDrawerThenLeavesTheApp() {
        val main = AppDriver.openList(compose)
        lateinit var activity: MainActivity
        main.onActivity { activity = it }
        // The counter is raised before backing out, so the final assert shows that leaving the app
        // resets it to 0.
        AppPrefs.incrementBackToMainCount()
        compose.onNodeWithContentDescription("Menu").performClick()
        compose.waitForIdle()
        AppDriver.back(compose, main)
        // The drawer's nodes stay in the tree once it closes, so closed means every one ends at or
        // left of x = 0.
        assertTrue(compose.onAllNodesWithText("How to add a widget").fetchSemanticsNodes().all { it.boundsInRoot.right <= 0 })
        assertFalse(activity.isFinishing)

        AppDriver.back(compose, main)
        // The second back, with the drawer shut, finishes MainActivity.
        assertTrue(activity.isFinishing)
        assertEquals(0, AppPrefs.getBackToMainCount())
    }

    /**
     * Polls for up to 10 s until no node carries the text.
     */
    private fun assertGone(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun click(node: SemanticsNode) {
        // Matching on the fetched node's id targets that exact node even when other nodes share
        // its text or role; waiting for idle lets the click take effect before the next lookup.
        compose.onNode(SemanticsMatcher("id ${node.id}") { it.id == node.id }).performClick()
        compose.waitForIdle()
    }

    // The first node on screen (not in the closed drawer, which lies left of it).
    private fun onScreen(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // first throws NoSuchElementException if every match lies off screen.
        val node = compose.onAllNodes(matcher).fetchSemanticsNodes().first { it.boundsInRoot.left >= 0 }
        return compose.onNode(SemanticsMatcher("id ${node.id}") { it.id == node.id })
    }

    // Clickable nodes on screen above the list's first row, left to right: drawer, search, tab menu.
    private fun topBarButtons(): List<SemanticsNode> {
        // The top of the first row is the cut-off: a clickable node counts as a top-bar button
        // only if its bottom is at or above it.
        val listTop = compose.onNodeWithText("Record a ringtone").fetchSemanticsNode().boundsInRoot.top
        return onScreenButtons().filter { it.boundsInRoot.bottom <= listTop }.sortedBy { it.boundsInRoot.left }
    }

    // The buttons inside a ringtone's row, left to right: play, heart, details.
    private fun rowButtons(name: String): List<SemanticsNode> {
        val row = compose.onNodeWithText(name).fetchSemanticsNode().boundsInRoot
        // A button belongs to the row when its vertical centre falls within the name's bounds; the
        // width check drops nodes at least as wide as that name node.
        return onScreenButtons().filter { it.boundsInRoot.center.y in row.top..row.bottom && it.boundsInRoot.width < row.width }
            .sortedBy { it.boundsInRoot.left }
    }

    /**
     * Sorting by top puts the popup's entries in menu order, so index 0 is the first entry.
     */
    private fun popupButtons() = compose.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))
        .fetchSemanticsNodes().sortedBy { it.boundsInRoot.top }

    /**
     * Nodes with empty bounds have no size on screen and are never chosen.
     */
    private fun onScreenButtons() = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        .filter { it.boundsInRoot.left >= 0 && !it.boundsInRoot.isEmpty }
}

/** The list the screen shows, as the app's own view model builds it, once [ready] holds. */
internal fun shownListItems(main: ActivityScenario<MainActivity>, ready: (List<ListItem>) -> Boolean): List<ListItem> {
    lateinit var vm: RingtonesListViewModel
    // onActivity yields the activity's own view model, the same one the screen draws from.
    main.onActivity { vm = ViewModelProvider(it)[RingtonesListViewModel::class.java] }
    // first(ready) suspends until an emission satisfies the predicate; withTimeout cancels it with
    // an exception after 10 s.
    return runBlocking { withTimeout(10_000) { vm.combinedItems.first(ready) } }
}

/**
 * A new install: the app's database singleton is closed, its file deleted, and it is built again
 * for this test's application (objects left from an earlier test still hold that one's context).
 */
internal fun newInstallDatabase() {
    // The old singleton is closed and cleared before its file is deleted.
    AppDriver.forgetSingletons()
    AppDriver.app.deleteDatabase(RingtonesDB.getDbName())
    // getDatabase then builds a new instance on this test's application, before the app asks for
    // one.
    RingtonesDB.getDatabase(AppDriver.app)
}
