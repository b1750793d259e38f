/*
 * Drives the ringtone list through Compose semantics and checks each tap in up to three places:
 * the screen, the shared view model, and the ringtones table read straight from the app's
 * database. Each test starts the app with AppDriver.openList. Rows are found by their text, and
 * their clickable children are picked by position, so the index lookups depend on the row's button
 * order (play, heart, details). Reward-dialog checks read the navigation back stack rather than
 * the screen. Database reads go through column, and the tests wrap them in waitFor where the write
 * may lag the tap.
 */
package com.norlerel.apps

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.semantics.ScrollAxisRange
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import app.ads.AdFetcher
import app.ads.AppPrefs
import app.viewmodel.SharedViewModel
import com.cyravel.mostPopularRingtonesFree.R
import com.google.android.gms.ads.nativead.NativeAdView
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import kotlin.math.abs

/** The list's rows: favourites, the detail pager, rewarded unlocks and native ads. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class ListInteractionTest {
    /**
     * createEmptyComposeRule launches no activity of its own: AppDriver.openList starts
     * MainActivity, and the rule only finds nodes in its composition and waits on it.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Hearts a row and waits for the flag to reach 1 in the database, then switches to the
     * favourites tab through the popup menu. It then unhearts the row from inside that tab and
     * expects the row to vanish and the flag to return to 0.
     */
    @Test fun theHeartKeepsARingtoneInTheFavouritesTabUntilItIsTappedAgain() {
        AppDriver.openList(compose)
        // Index 1 is the heart: a free ringtone's row has play at 0, heart at 1 and details at 2.
        rowButtons("Lifestyle Song")[1].performClick()
        // The database write is not done by the time the click returns, so the value is polled for
        // up to ten seconds instead of read once.
        waitFor { column("isFavorite", "ringtoneName", "Lifestyle Song") == listOf(1) }
        // The menu button is matched by its empty content description. onScreen keeps a matching
        // node in the closed drawer out, since onNode fails when more than one node matches.
        compose.onNode(hasContentDescription("") and hasClickAction() and onScreen).performClick() // the tab menu
        // Popup entries are picked by position, so favourites must stay the second clickable entry
        // of that menu.
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(isPopup()))[1].performClick() // favourites
        AppDriver.waitForText(compose, "Lifestyle Song")
        // A ringtone that was never hearted must be absent, which shows that the tab filters the
        // list.
        assertTrue(compose.onAllNodesWithText("Cinematic Chase").fetchSemanticsNodes().isEmpty())

        rowButtons("Lifestyle Song")[1].performClick()
        // In the favourites tab, unhearting removes the row itself, so the wait is for the text to
        // disappear before the database is read.
        waitFor { compose.onAllNodesWithText("Lifestyle Song").fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf(0), column("isFavorite", "ringtoneName", "Lifestyle Song"))
    }

    /**
     * Opening a row swaps the vertical list for a horizontal pager. The scroll-axis checks tell
     * the two screens apart, because the ringtone's name shows on both.
     */
    @Test fun aTappedRingtoneOpensInThePagerWhereSwipingSelectsTheNextAndBackReturnsToTheList() {
        val main = AppDriver.openList(compose)
        compose.onNodeWithText("Cinematic Chase").performClick()
        compose.waitForIdle()
        // selected also asserts that AppPrefs agrees with the view model, so each selection check
        // covers both stores.
        assertEquals("Cinematic Chase", selected(main))
        assertTrue(shows(SemanticsProperties.HorizontalScrollAxisRange))
        compose.onNodeWithText("Cinematic Chase").assertExists()

        // A left swipe moves to the next page, so Dreamy Tines must come right after Cinematic
        // Chase in the list order.
        compose.onNode(pager()).performTouchInput { swipeLeft() }
        compose.waitForIdle()
        assertEquals("Dreamy Tines", selected(main))
        compose.onNodeWithText("Dreamy Tines").assertExists()

        // Two backs are needed: after the first one the pager must still be showing, and only the
        // second returns to the list.
        AppDriver.back(compose, main) // closes the actions panel the pager opened
        assertTrue(shows(SemanticsProperties.HorizontalScrollAxisRange))
        AppDriver.back(compose, main)
        assertTrue(shows(SemanticsProperties.VerticalScrollAxisRange))
        // This row belongs only to the list screen, so finding it confirms that the pager is gone.
        compose.onNodeWithText("Record a ringtone").assertExists()

        compose.onNodeWithText("Cinematic Chase").performClick()
        // A locked ringtone's page has no heart and still shows its name.
        val items = shownListItems(main) { it.any { i -> i is Ringtone && i.isRewarded } }
        // The page index is looked up among the shown list items, once a rewarded ringtone is
        // among them. The pager is expected to page over the same items in the same order.
        compose.onNode(pager()).performScrollToIndex(items.indexOfFirst { it is Ringtone && it.ringtoneName == "Reggaeton Mix" })
        compose.waitForIdle()
        // A width above zero shows that the name is laid out on the page, not just present in the
        // semantics tree.
        assertTrue(compose.onNodeWithText("Reggaeton Mix").fetchSemanticsNode().size.width > 0)
    }

    /**
     * Tapping a locked row opens the reward dialog for its category. OK must unlock every ringtone
     * of that category and leave other categories locked.
     */
    @Test fun okOnALockedRingtoneShowsTheRewardedAdAndUnlocksItsCategory() {
        val main = AppDriver.openList(compose)
        scrollTo("Reggaeton Mix") // the first of the five locked bonus ringtones (category 2)
        assertEquals(2, rowButtons("Reggaeton Mix").fetchSemanticsNodes().size) // play (locked) and details
        compose.onNodeWithText("Reggaeton Mix").performClick()
        // The category comes from the back-stack route argument, not from any text on screen.
        assertEquals(2, dialogCategory(main))
        compose.onNodeWithText("OK").performClick()
        // Category 2 holds five rows, so the expected value is five zeros. A partial update keeps
        // the wait going until it times out.
        waitFor { column("isRewarded", "categoryIndex", 2) == List(5) { 0 } }
        waitFor { rowButtons("Reggaeton Mix").fetchSemanticsNodes().size == 3 } // the heart shows
        // Category 3 stays locked at 1 throughout, which shows that the unlock is limited to the
        // chosen category.
        assertTrue(column("isRewarded", "categoryIndex", 3).all { it == 1 })
    }

    /**
     * Rows matched by a substring of their text open the dialog for categories 4 and 3. A missing
     * ad shows an error toast, and Cancel only closes the dialog; neither attempt changes any
     * isRewarded flag.
     */
    @Test fun theAppRowsAskForTheirOwnCategoryAndAMissingAdOrCancelUnlockNothing() {
        val main = AppDriver.openList(compose)
        scrollTo("Old phone ringtones")
        AdFetcher.setRewardedAd(null) // the ad network had none to give
        compose.onNodeWithText("Old phone ringtones", substring = true).performClick()
        assertEquals(4, dialogCategory(main))
        compose.onNodeWithText("OK").performClick()
        compose.waitForIdle()
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast())
        assertNotNull(AdFetcher.getRewardedAd()) // a new one was asked for

        compose.onNodeWithText("Cool ringtones", substring = true).performClick()
        assertEquals(3, dialogCategory(main))
        compose.onNodeWithText("Cancel").performClick()
        compose.waitForIdle()
        // Null means the reward route is no longer the current back-stack entry.
        assertEquals(null, dialogCategory(main))
        // Both categories still hold 1 for every row after the failed attempt and the cancelled
        // one.
        assertTrue((column("isRewarded", "categoryIndex", 3) + column("isRewarded", "categoryIndex", 4)).all { it == 1 })
    }

    /**
     * Expects exactly one native ad view. Its headline must be the layout's view with the expected
     * id and text, and its top must lie within 4 px of the bottom of the sixth ringtone row, so
     * the ad sits directly below that row.
     */
    @Test fun nativeAdRowsFollowTheSixthRingtoneBoundToTheAdLayout() {
        val main = AppDriver.openList(compose)
        assertTrue(AdFetcher.hasNativeAds())
        compose.waitForIdle()
        // boundsInWindow and View.getLocationInWindow both use window pixels, so the two values
        // can be compared directly.
        val sixthBottom = compose.onNodeWithText("Streets Of Cairo").fetchSemanticsNode().boundsInWindow.bottom
        main.onActivity { activity ->
            val ad = adViews(activity.window.decorView).single()
            assertEquals("Ad", (ad.headlineView as TextView).text)
            assertEquals(R.id.native_ad_headline, ad.headlineView!!.id)
            // getLocationInWindow fills x and then y, so element 1 is the ad's top edge.
            val top = IntArray(2).also { ad.getLocationInWindow(it) }[1]
            assertTrue("ad at $top, sixth row ends at $sixthBottom", abs(top - sixthBottom) <= 4f)
        }
    }

    /**
     * Searches the view tree depth first and collects NativeAdView instances. It does not look
     * inside a NativeAdView once found, so an ad view nested in another is not counted.
     */
    private fun adViews(view: View): List<NativeAdView> = when (view) {
        is NativeAdView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { adViews(view.getChildAt(it)) }
        else -> emptyList()
    }

    // A ringtone row's buttons: play, heart (free ringtones only), details.
    private fun rowButtons(name: String) = compose.onNodeWithText(name).onChildren().filter(hasClickAction())

    /**
     * Scrolls the on-screen indexed list until a node containing the text is composed. A lazy row
     * far down the list is not in the tree before this.
     */
    private fun scrollTo(text: String) {
        compose.onNode(hasScrollToIndexAction() and onScreen).performScrollToNode(hasText(text, substring = true))
        compose.waitForIdle()
    }

    // Not in the closed drawer, which lies left of the screen.
    private val onScreen = SemanticsMatcher("on screen") { it.boundsInRoot.left >= 0 }

    /**
     * The pager is the on-screen scroll-to-index node with a horizontal axis; the list has a
     * vertical axis.
     */
    private fun pager() = hasScrollToIndexAction() and onScreen and SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)

    /**
     * True when any on-screen indexed scroller defines the given axis. The tests use this to tell
     * the list from the pager.
     */
    private fun shows(axis: SemanticsPropertyKey<ScrollAxisRange>) =
        compose.onAllNodes(hasScrollToIndexAction() and onScreen and SemanticsMatcher.keyIsDefined(axis)).fetchSemanticsNodes().isNotEmpty()

    // The selection as the shared view model holds it; AppPrefs must keep the same.
    private fun selected(main: ActivityScenario<MainActivity>): String? {
        var name: String? = null
        // onActivity runs the block on the main thread before it returns, so name is set by the
        // time it is compared.
        main.onActivity { name = ViewModelProvider(it)[SharedViewModel::class.java].selectedRingtone.value?.ringtoneName }
        assertEquals(name, AppPrefs.getSelectedRingtone()?.ringtoneName)
        return name
    }

    // The category of the reward dialog on top, or null when none is.
    private fun dialogCategory(main: ActivityScenario<MainActivity>): Int? {
        // Waits first, so that a navigation started by the last click has reached the back stack.
        compose.waitForIdle()
        var category: Int? = null
        main.onActivity {
            val entry = ViewModelProvider(it)[SharedViewModel::class.java].navController.currentBackStackEntry
            // The route is compared as the pattern with its placeholder, not as the filled-in
            // path. The category is read from the entry's argument bundle.
            if (entry?.destination?.route == "REWARD_DIALOG/{categoryIndex}") category = entry.arguments?.getInt("categoryIndex")
        }
        return category
    }

    /**
     * Reads one integer column for each row where the where column equals value. value is bound as
     * a query argument, but column and where are pasted into the SQL text, so they must be real
     * column names. The result is empty when no row matches.
     */
    private fun column(column: String, where: String, value: Any): List<Int> =
        RingtonesDB.getDatabase(AppDriver.app).openHelper.readableDatabase
            .query("SELECT $column FROM ringtones WHERE $where = ?", arrayOf(value)).use { c ->
                List(c.count) { c.moveToNext(); c.getInt(0) }
            }

    /**
     * Waits up to 10 000 ms, rechecking the condition while the Compose clock and the main looper
     * run.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000, condition)
}
