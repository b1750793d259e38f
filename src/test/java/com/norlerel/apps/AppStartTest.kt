package com.norlerel.apps

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

/**
 * The start command (README): launches the app as the launcher does, presses Continue and writes
 * target/screens/splash.png and target/screens/list.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class AppStartTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun launcherSplashPassesConsentAndAdsThenContinueOpensTheList() {
        val splash = AppDriver.launchSplash(compose)
        lateinit var start: StartActivity
        splash.onActivity { start = it; AppDriver.picture(it, "splash") }
        val main = AppDriver.pressContinue(compose)
        // The app-open ad loaded during the splash is shown before MainActivity starts.
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").any { it.msg == "Will show ad." })
        assertTrue(start.isFinishing)

        AppDriver.waitForText(compose, "Record a ringtone")
        compose.waitForIdle()
        main.onActivity { AppDriver.picture(it, "list") }
        assertTrue(compose.onAllNodesWithText("Cinematic Chase").fetchSemanticsNodes().isNotEmpty())
    }

    @Test fun requiredConsentShowsTheFormBeforeTheAdsLoad() {
        val consent = UserMessagingPlatform.getConsentInformation(AppDriver.app)
        consent.requireConsentForTesting()
        AppDriver.launchSplash(compose)
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.consentStatus)
    }
}
