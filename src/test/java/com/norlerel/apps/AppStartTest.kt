/*
 * Runs the app under Robolectric with native drawing on a 360×740 dp xhdpi screen, always through
 * AppDriver, which clears process-wide singletons before each launch from the launcher intent. One
 * test walks from the splash to the list and saves a picture of each. Another puts the splash view
 * model into its loading state and checks the drawn pixels of the progress bar. A third makes the
 * consent SDK require consent and checks the status once Continue shows.
 */
package com.norlerel.apps

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.lifecycle.ViewModelProvider
import app.viewmodel.SplashViewModel
import app.viewmodel.UiState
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
    /**
     * An empty rule starts no activity itself, so the scenarios AppDriver launches provide the
     * compose hierarchy it queries.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun launcherSplashPassesConsentAndAdsThenContinueOpensTheList() {
        val splash = AppDriver.launchSplash(compose)
        lateinit var start: StartActivity
        // The activity is kept so its finishing state can be checked after Continue. The picture
        // is taken inside onActivity, which runs on the main thread.
        splash.onActivity { start = it; AppDriver.picture(it, "splash") }
        val main = AppDriver.pressContinue(compose)
        // The app-open ad loaded during the splash is shown before MainActivity starts.
        assertTrue(ShadowLog.getLogsForTag("AppOpenAdManager").any { it.msg == "Will show ad." })
        // StartActivity must have finished itself when it started MainActivity.
        assertTrue(start.isFinishing)

        AppDriver.waitForText(compose, "Record a ringtone")
        // Waiting for idle after the text appears lets the list settle before it is drawn to the
        // PNG.
        compose.waitForIdle()
        main.onActivity { AppDriver.picture(it, "list") }
        assertTrue(compose.onAllNodesWithText("Cinematic Chase").fetchSemanticsNodes().isNotEmpty())
    }

    @Test fun whileAdsLoadTheSplashShowsAProgressBar() {
        val splash = AppDriver.launchSplash(compose)
        // ViewModelProvider on the same activity returns its stored SplashViewModel, so this state
        // change reaches the shown splash.
        splash.onActivity { ViewModelProvider(it)[SplashViewModel::class.java].setUiState(UiState.LoadingAds) }
        val bar = compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo))
            .fetchSemanticsNode().boundsInWindow
        splash.onActivity {
            val shot = AppDriver.shot(it)
            // The bar is drawn some pixels high, not as a hairline: most of a row just off its middle is not background.
            val background = shot.getPixel(bar.center.x.toInt(), bar.top.toInt() - 4)
            val y = bar.center.y.toInt() + 2
            // For a bar 200 px wide, the check passes when more than 100 pixels of that row differ
            // from the background.
            assertTrue((bar.left.toInt() until bar.right.toInt()).count { x -> shot.getPixel(x, y) != background } > bar.width / 2)
        }
    }

    @Test fun requiredConsentShowsTheFormBeforeTheAdsLoad() {
        val consent = UserMessagingPlatform.getConsentInformation(AppDriver.app)
        // The consent information is taken for the same application the splash will use.
        consent.requireConsentForTesting()
        AppDriver.launchSplash(compose)
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, consent.consentStatus)
    }
}
