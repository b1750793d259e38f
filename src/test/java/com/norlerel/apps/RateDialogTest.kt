/*
 * Checks when the rate dialog appears after a ringtone is set through SetAsDriver, and what each
 * answer does. The dialog must appear between 2000 and 2200 ms after the first successful set, at
 * most once per launch, and never again once either thumb is tapped. The store link is checked
 * through the next activity the app started. row gives each set its own media-store slot, so a
 * test can set a ringtone several times without reusing a slot.
 */
package com.norlerel.apps

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.ads.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The rate dialog after the first ringtone set. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class RateDialogTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * Counts the sets made by one test. It starts at 0 and is incremented before use, so the first
     * slot is 1.
     */
    private var row = 0

    @Test fun twoSecondsAfterTheFirstSuccessTheRateDialogOpensAndThumbsUpRatesInTheStore() {
        val driver = SetAsDriver(compose, AppDriver.openList(compose))
        setAsRingtone(driver)
        // At 2000 ms the dialog is still absent, and 200 ms later it must show, which pins the
        // delay inside that window.
        passes(2000)
        assertFalse(rateDialogShown())
        passes(200)
        assertTrue(rateDialogShown())

        compose.onNodeWithContentDescription("thumb_up").performClick()
        assertTrue(AppPrefs.isAppRated())
        // nextStartedActivity returns the intent the app started, so the store launch is checked
        // without any store app present.
        val store = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/apps/details?id=${AppDriver.app.packageName}", store.dataString)
        assertFalse(rateDialogShown())
    }

    @Test fun notNowClosesItForThisLaunchAndThumbsDownForGood() {
        var main = AppDriver.openList(compose)
        setAsRingtone(SetAsDriver(compose, main))
        passes(2200)
        compose.onNodeWithText("Not now").performClick()
        assertFalse(rateDialogShown())
        assertFalse(AppPrefs.isAppRated())
        // Back leaves the set-as screen, so the next set starts from the list again.
        SetAsDriver(compose, main).back()
        setAsRingtone(SetAsDriver(compose, main))
        passes(3000)
        assertFalse(rateDialogShown()) // once per launch

        // Closing and reopening the activity makes a new launch, which allows the dialog again
        // unless the app has been rated.
        main.close()
        main = AppDriver.openList(compose)
        setAsRingtone(SetAsDriver(compose, main))
        passes(2200)
        compose.onNodeWithContentDescription("thumb_down").performClick()
        assertTrue(AppPrefs.isAppRated())
        assertFalse(rateDialogShown())

        main.close()
        setAsRingtone(SetAsDriver(compose, AppDriver.openList(compose)))
        passes(3000)
        assertFalse(rateDialogShown()) // rated: never again
    }

    private fun setAsRingtone(driver: SetAsDriver) {
        // The prefix increment means the slot and the awaited setting both use the new row value.
        driver.mediaStoreSlot(++row)
        driver.choose("Cinematic Chase", null)
        driver.waitForSetting(Settings.System.RINGTONE, row)
    }

    /** The device's clock moves on. */
    private fun passes(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun rateDialogShown(): Boolean {
        compose.waitForIdle()
        return compose.onAllNodesWithText("Do you enjoy this app?").fetchSemanticsNodes().isNotEmpty()
    }
}
