/*
 * Robolectric tests that check what the ringtone list shows and what the database holds after the
 * app opens. They cover the list's order after a category is unlocked, where native ads and app
 * rows fall, and which rows the on-device tab keeps. They also check how an older database file is
 * treated when it is opened. Every test starts from a new-install database. Each test then
 * compares rows read through the dao with the items the list shows, which shownListItems returns
 * once its predicate holds. handMade writes a raw SQLite file with a chosen user version at the
 * path RingtonesDB opens.
 */
package com.norlerel.apps

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import app.ads.AdFetcher
import app.ui.ListItemType
import app.viewmodel.RingtonesListViewModel
import com.norlerel.apps.data.Ringtone
import com.norlerel.apps.data.RingtonesDB
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules under the list: order, unlocking, the on-device tab, and the database upgrades. */
@RunWith(RobolectricTestRunner::class)
class RingtonesDataTest {
    /**
     * An empty rule sets no content of its own; the activity AppDriver launches supplies the
     * hierarchy that the rule's finders search.
     */
    @get:Rule val compose = createEmptyComposeRule()

    /**
     * Runs before every test, because the tests change rows (rewards, file paths) and rely on
     * starting counts such as the 30 ringtones first shown.
     */
    @Before fun freshDatabase() = newInstallDatabase()

    /**
     * This is a getter, so each use asks getDatabase again and gets the dao of whatever database
     * is open at that moment, including after a mid-test newInstallDatabase.
     */
    private val dao get() = RingtonesDB.getDatabase(AppDriver.app).ringtoneDao()

    /**
     * Start: 30 ringtones. The reward adds category 3's 25, giving 25 + 25 + 5 = 55. Five
     * category-2 rows stay locked at the end.
     */
    @Test fun anUnlockedCategoryJoinsTheFreeOnesAndDropsItsAppRow() {
        val main = AppDriver.openList(compose)
        shownListItems(main) { it.count { i -> i is Ringtone } == 30 }
        main.onActivity { it.onUserRewarded(3) } // what the reward dialog does for "Cool ringtones"
        val items = shownListItems(main) { it.count { i -> i is Ringtone } == 55 }
        val ringtones = items.filterIsInstance<Ringtone>()
        assertEquals(List(25) { 1 } + List(25) { 3 } + List(5) { 2 }, ringtones.map { it.categoryIndex })
        assertEquals(List(50) { false } + List(5) { true }, ringtones.map { it.isRewarded })
        assertFalse(ListItemType.FIRST_APP_ITEM in items)
        assertEquals(listOf(ListItemType.SECOND_APP_ITEM, ListItemType.MORE_APPS_ITEM), items.takeLast(2))
        // A native ad follows the 6th, 14th, 22nd… ringtone.
        val adsAfter = items.indices.filter { items[it] == ListItemType.NATIVE_AD_ITEM }
            .map { p -> items.take(p).count { it is Ringtone } }
        // Each ad's position is turned into the number of ringtones before it. The first ad
        // follows 6 ringtones and the rest come every 8, so 6, 14, …, 54 gives seven ads; the
        // next, 62, is past the 55 ringtones.
        assertEquals(if (AdFetcher.hasNativeAds()) listOf(6, 14, 22, 30, 38, 46, 54) else emptyList<Int>(), adsAfter)
    }

    @Test fun onDeviceTabKeepsBundledAndLocallyCopiedRingtonesOfShownCategories() {
        val main = AppDriver.openList(compose)
        shownListItems(main) { it.count { i -> i is Ringtone } == 30 }
        // A real file, so a row pointing at its path points at something that exists on disk.
        val copy = File(AppDriver.app.filesDir, "copy.mp3").apply { writeBytes(ByteArray(8)) }
        val rows = runBlocking { dao.observeAllRingtones().first() }
        // One locked category-2 row and one category-4 row, a category the list does not show;
        // both get the local copy's path.
        val bonus = rows.first { it.categoryIndex == 2 }
        val old = rows.first { it.categoryIndex == 4 }
        // The update runs on the IO dispatcher, off the test's thread, and the shown list is
        // expected to pick it up on its own.
        runBlocking(Dispatchers.IO) { dao.updateRingtones(*listOf(bonus, old).map { it.copy(locationFileSystem = copy.path) }.toTypedArray()) }

        lateinit var vm: RingtonesListViewModel
        main.onActivity { vm = ViewModelProvider(it)[RingtonesListViewModel::class.java]; vm.onTabSelected(2) }
        val items = shownListItems(main) { it.filterIsInstance<Ringtone>().any { r -> r.id == bonus.id } }
        val ringtones = items.filterIsInstance<Ringtone>()
        // Only category 1 and the one category-2 copy appear. The category-4 row stays out even
        // though it now has a local file.
        assertEquals(List(25) { 1 } + 2, ringtones.map { it.categoryIndex })
        assertEquals(listOf(ListItemType.RECORD_ITEM, ListItemType.UPLOAD_ITEM), items.take(2))
        assertEquals(ListItemType.MORE_APPS_ITEM, items.last())
        assertFalse(ListItemType.FIRST_APP_ITEM in items || ListItemType.SECOND_APP_ITEM in items)
    }

    @Test fun version5KeepsItsRowsAndGainsDownloadIdWhileOlderVersionsAreRefilled() {
        handMade(5)
        val kept = runBlocking { dao.observeAllRingtones().first() }
        // Version 5 is opened in place: both hand-made rows keep their ids, favourite flags and
        // length of 4, and they gain downloadId -1.
        assertEquals(listOf(7 to true, 9 to false), kept.map { it.id to it.isFavorite })
        assertEquals(listOf(-1L, -1L), kept.map { it.downloadId })
        assertEquals(listOf(4, 4), kept.map { it.length })

        newInstallDatabase()
        handMade(2)
        // Version 2 is not kept. The test waits up to 10 s for the full refill of 80 rows, in
        // which no favourite survives.
        val refilled = runBlocking { withTimeout(10_000) { dao.observeAllRingtones().first { it.size == 80 } } }
        assertFalse(refilled.any { it.isFavorite })
        assertEquals(12, refilled.first { it.ringtoneName == "Cinematic Chase" }.length)
    }

    // A database left by an older version of the app (length came with version 3): two rows, the
    // first a favourite.
    private fun handMade(version: Int) {
        // The length column exists only from version 3 on: handMade(5) writes it, handMade(2) does
        // not.
        val length = version >= 3
        // The parent directory is made first, because SQLite cannot create a file in a directory
        // that does not exist yet.
        val file = AppDriver.app.getDatabasePath(RingtonesDB.getDbName()).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `ringtones` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`ringtoneName` TEXT NOT NULL, `categoryName` TEXT NOT NULL, `categoryIndex` INTEGER NOT NULL, " +
                "`locationOriginal` TEXT NOT NULL, `locationFileSystemRingtone` TEXT NOT NULL, " +
                "`locationFileSystemNotification` TEXT NOT NULL, `locationFileSystemAlarm` TEXT NOT NULL, " +
                "`locationFileSystem` TEXT NOT NULL, `isRewarded` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL" +
                (if (length) ", `length` INTEGER NOT NULL)" else ")"))
            for ((id, favourite) in listOf(7 to 1, 9 to 0)) {
                // The values follow the columns in order. The trailing 4 fills length only when
                // that column was created.
                db.execSQL("INSERT INTO ringtones VALUES (?, 'Old', 'Old', 1, 'a.mp3', '', '', '', '', 0, ?" +
                    (if (length) ", 4)" else ")"), arrayOf<Any>(id, favourite))
            }
            // This sets SQLite's user_version, which the app's database opener reads to decide how
            // to treat the file.
            db.version = version
        }
    }
}
