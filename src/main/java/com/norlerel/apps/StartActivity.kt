/*
 * Runs the app's start screen, which gathers GDPR consent through the User Messaging Platform and
 * then preloads ads before going to MainActivity. onCreate starts requestConsentInfoUpdate in a
 * coroutine and draws a Compose screen driven by the view model's uiState. Each consent path (form
 * shown and dismissed, form not needed, load failure, update error or the 3-second timeout) ends
 * in startLoadingAds. That method moves the state to LoadingAds and then to LoadingAdsFinished.
 * The screen's retry callback runs onContinueButtonClick, which shows the app-open ad and starts
 * MainActivity once the ad closes.
 */
package com.norlerel.apps

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.ads.AdFetcher
import app.ads.AppPrefs
import app.theme.AppTheme
import app.ui.adsLoadingContinueScreen
import app.viewmodel.SplashViewModel
import app.viewmodel.UiState
import com.google.android.gms.ads.MobileAds
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

class StartActivity : ComponentActivity() {
    private val viewModel: SplashViewModel by viewModels()
    private var consentForm: ConsentForm? = null
    /**
     * Assigned in requestConsentInfoUpdate before any consent callback reads it, so the form
     * callbacks depend on that call having run first.
     */
    private lateinit var consentInformation: ConsentInformation

    private fun consentStatusName(status: Int): String {
        return when (status) {
            ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
            ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
            ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
            else -> "UNKNOWN" // Handle any future statuses gracefully
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        AppPrefs.clearRateShowed()

        // The consent flow runs in a coroutine because it suspends for up to 3 seconds, while
        // setContent below draws the screen without waiting for it.
        lifecycleScope.launch {
            requestConsentInfoUpdate()
        }

        setContent {
            // collectAsStateWithLifecycle recomposes on each setUiState call and stops collecting
            // while the activity is below STARTED.
            val uiState: UiState by viewModel.uiState.collectAsStateWithLifecycle()

            // Back closes the start screen outright, whatever state the flow is in.
            BackHandler {
                finish()
            }

            AppTheme {
                Scaffold { innerPadding ->
                    adsLoadingContinueScreen(
                        modifier = Modifier.padding(innerPadding),
                        uiState = uiState,
                        retry = { onContinueButtonClick() }
                    )
                }
            }
        }
    }

    private fun loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            { form -> onConsentFormLoaded(form) },
            { error -> onConsentFormLoadFailed(error) }
        )
    }

    private fun onConsentFormLoaded(form: ConsentForm) {
        consentForm = form
        // The form is shown only when the status is REQUIRED; any other status skips straight to
        // ad loading.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
            Log.d(
                "appdebug",
                "consentInformation.consentStatus: " +
                        " consentStatus is ${consentStatusName(consentInformation.consentStatus)}."
            )
            // ShowingConsentDialog is set before show() so the screen reflects the dialog while it
            // is up.
            viewModel.setUiState(UiState.ShowingConsentDialog)
            form.show(this) { formError -> onConsentFormDismissed(formError) }
        } else {
            Log.w(
                "appdebug",
                "consentInformation.consentStatus: " +
                        " consentStatus is ${consentStatusName(consentInformation.consentStatus)}."
            )
            startLoadingAds()
        }
    }

    private fun onConsentFormDismissed(formError: FormError?) {
        Log.d("appdebug",
            "OnConsentFormDismissedListener:  Consent form is dismissed.")
        // Ad loading starts after dismissal whether or not consent was OBTAINED.
        if (consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
            Log.w("appdebug",
                "consentInformation.consentStatus: "
                        + " consentStatus is "
                        + consentStatusName(consentInformation.consentStatus)
                        + ".")
            startLoadingAds()
        } else {
            Log.w("appdebug",
                "consentInformation.consentStatus: "
                        + " consentStatus is "
                        + consentStatusName(consentInformation.consentStatus)
                        + ".")
            startLoadingAds()
        }
    }

    private fun onConsentFormLoadFailed(formError: FormError) {
        Log.w("appdebug",
            "UserMessagingPlatform.OnConsentFormLoadFailureListener:  "
                    + formError.message
                    + ".")
        // A failed form load does not block the app; it continues to ad loading.
        startLoadingAds()
    }

    /**
     * The screen's retry callback runs this. MainActivity is started only from the ad's completion
     * listener, so navigation waits until the app-open ad has closed.
     */
    private fun onContinueButtonClick() {
        viewModel.setUiState(UiState.ShowingStartAd)
        Log.d("appdebug", "onContinueButtonClick: CLICKED should Show Ad")
        BaseApplication.getInstance().showAdIfAvailable(
            activity = this@StartActivity,
            onShowAdCompleteListener = {
                Log.d("appdebug", "On Open App Ad closed")
                proceedToMain()
            }
        )
    }
    private fun proceedToMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish() removes the start screen from the back stack, so Back in MainActivity does not
        // return here.
        finish()
    }


    private suspend fun requestConsentInfoUpdate() {
        viewModel.setUiState(UiState.GettingGDPRConsent)

        // Users are not tagged as under the age of consent.
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        // Wait at most 3 seconds for the consent information update
        val result = withTimeoutOrNull(3000L) {
            // Turns the callback API into a suspend call; each callback resumes the continuation
            // once, which ends the timeout block.
            suspendCancellableCoroutine<Unit> { continuation ->
                consentInformation.requestConsentInfoUpdate(
                    this@StartActivity,
                    params,
                    {
                        // An answer after the 3-second limit is ignored: the timeout has already
                        // started loading the ads.
                        if (!continuation.isActive) return@requestConsentInfoUpdate
                        Log.d(
                            "appdebug",
                            "requestConsentInfoUpdate: The consent information state was updated."
                        )

                        if (consentInformation.isConsentFormAvailable) {
                            Log.d(
                                "appdebug",
                                "consentInformation.isConsentFormAvailable: Consent form is available."
                            )
                            // The form loads after the continuation resumes, so the 3-second limit
                            // does not cover loading or showing the form.
                            loadConsentForm()
                        } else {
                            Log.w(
                                "appdebug",
                                "consentInformation.isConsentFormAvailable: Consent form is NOT available."
                            )
                            startLoadingAds()
                        }
                        continuation.resume(Unit)
                    },
                    { formError ->
                        if (!continuation.isActive) return@requestConsentInfoUpdate
                        Log.w("appdebug", "requestConsentInfoUpdate: " + formError.message)
                        startLoadingAds()
                        continuation.resume(Unit)
                    }
                )
            }
        }
        // A null result means the 3 seconds ran out. The continuation is cancelled, so a later
        // callback sees isActive false and returns without starting ads a second time.
        if (result == null) {
            Log.w("appdebug", "requestConsentInfoUpdate: Timeout occurred.")
            startLoadingAds()
        }
    }

    private fun startLoadingAds() {
        // Interstitial and rewarded loads are started without being awaited. Only the native and
        // app-open loads below decide when LoadingAdsFinished is set.
        viewModel.setUiState(UiState.LoadingAds)

        MobileAds.initialize(this)
        AdFetcher.loadInterstitialAd()
        AdFetcher.loadRewardedAd()

        lifecycleScope.launch {

            val start = System.currentTimeMillis()

            // Create all jobs up front
            val nativeJob = async(CoroutineName("nativeLoadJob")) {
                // Both jobs are passed 5000 ms and run concurrently. The wait is set by the slower
                // job, not the sum of the two.
                AdFetcher.loadNativeAds(this@StartActivity, 5000L)
            }

            val openJob = async(CoroutineName("openAppAdLoadJob")) {
                BaseApplication.getInstance().loadAppOpenAd(this@StartActivity,5000L)
            }

                // awaitAll returns results in list order, so index 0 is the native result and
                // index 1 is the app-open result. If either deferred fails, awaitAll throws and
                // the lines after it do not run.
                val results = listOf(nativeJob, openJob).awaitAll()

            Log.d("appdebug", "startLoadingAds: NATIVE LOAD JOB ${results[0]}")
            Log.d("appdebug", "startLoadingAds: OPEN APP LOAD JOB ${results[1]}")

            val end = System.currentTimeMillis()
            // Milliseconds are turned into seconds. For example, start 1000 and end 5200 log 4.2.
            Log.d("appdebug", "proceedAfterAdsLoadingDone: Time Loading Ads is ${(end - start).toDouble()/1000}")
            // Setting this state is the end of loading; the screen receives it through uiState.
            viewModel.setUiState(UiState.LoadingAdsFinished)
        }
    }

}
