/*
 * Shows app open ads over the app's activities. The Application registers itself for activity
 * lifecycle callbacks and tracks the latest started activity. It forwards load and show requests
 * to an inner AppOpenAdManager, which holds the cached ad, its load time, and the loading and
 * showing flags. loadOpenAppAd turns the callback-based AppOpenAd.load into a suspend call through
 * a CompletableDeferred, with an optional timeout. showAdIfAvailable either shows the cached ad
 * and reloads after it closes, or reports completion at once and loads in the background.
 */
package com.norlerel.apps

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import com.cyravel.mostPopularRingtonesFree.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var mContext: BaseApplication
            private set

        /**
         * The running application; valid from the start of onCreate.
         */
        fun getInstance(): BaseApplication = mContext
    }

    /**
     * Last activity that started while no ad was showing; activities started during an ad leave it
     * unchanged.
     */
    private var currentActivity: Activity? = null
    private lateinit var appOpenAdManager: AppOpenAdManager

    override fun onCreate() {
        super.onCreate()
        mContext = this
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        // Created before the callbacks are registered, since onActivityStarted reads
        // appOpenAdManager.isShowingAd.
        appOpenAdManager = AppOpenAdManager()
        registerActivityLifecycleCallbacks(this)
    }

    /**
     * Returns true once an ad loads or a fresh one is already cached, and false when loading
     * fails. With a non-null timeout, a load that takes longer ends in a
     * TimeoutCancellationException from withTimeout instead of a result.
     */
    suspend fun loadAppOpenAd(activity: Activity, withTimeoutInMillisecond: Long?): Boolean?{
        return appOpenAdManager.loadOpenAppAd(activity, withTimeoutInMillisecond)
    }

    fun showAdIfAvailable(
        activity: Activity,
        onShowAdCompleteListener: OnShowAdCompleteListener
    ) {
        appOpenAdManager.showAdIfAvailable(activity, onShowAdCompleteListener)
    }

    fun interface OnShowAdCompleteListener {
        fun onShowAdComplete()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {}


    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    private inner class AppOpenAdManager {
        /**
         * Cleared when the ad is dismissed or fails to show, which makes isAdAvailable false until
         * the next load.
         */
        var ad: AppOpenAd? = null
        var isShowingAd: Boolean = false
        private var isLoadingAd: Boolean = false
        /**
         * Wall-clock milliseconds of the last successful load; 0 before any load.
         */
        private var loadTime: Long = 0

        private val isAdAvailable: Boolean
            get() = ad != null && wasLoadedWithinHours(4)


        /**
         * Background reloads run on the main thread; none of the flags here use locking.
         */
        private val scope= CoroutineScope(Dispatchers.Main)

        private fun wasLoadedWithinHours(numHours: Long): Boolean {
            // Example: 4 hours gives 4 * 60 * 60 * 1000 = 14,400,000 ms, so an ad loaded
            // 14,400,001 ms ago is stale.
            return Date().time - loadTime < numHours * 60 * 60 * 1000
        }

        /**
         * Request an ad.
         */
        suspend fun loadOpenAppAd(context: Context, withTimeoutInMillisecond: Long?): Boolean? {
            val asyncLoadAd = CompletableDeferred<Boolean>()
            Log.d("appdebug", "loadOpenAppAd: STARTED")
            // Only an already loaded ad that is not being reloaded ends the request early.
            if ((isLoadingAd || isAdAvailable)) {
                if(!isLoadingAd && isAdAvailable) {
                    Log.d("appdebug", "loadAd: isLoadingAd || isAdAvailable() = " + (isLoadingAd || isAdAvailable) + " RETURN")
                    return true
                }
            }

            // Cleared by either load callback. It is set even when a load is already in flight, so
            // a second request starts its own load.
            isLoadingAd = true
            val request = AdRequest.Builder().build()
            val appOpenAdUnitId = context.getString(R.string.open_app_ad_id)

            AppOpenAd.load(
                context, appOpenAdUnitId, request,
                1 /* orientation */,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        Log.d("appdebug", "onOpenAppAdLoaded.")
                        // Called when an app open ad has loaded.
                        this@AppOpenAdManager.ad = ad
                        isLoadingAd = false
                        // Set before completing, so a caller resumed at once sees a fresh ad.
                        loadTime = Date().time
                        asyncLoadAd.complete(true)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        Log.d("appdebug", "onOpenAppFailedToLoad: " + loadAdError.message)
                        // Called when an app open ad has failed to load.
                        isLoadingAd = false
                        asyncLoadAd.complete(false)
                    }
                })

            var result = false
            if (withTimeoutInMillisecond != null) {
                // withTimeout throws TimeoutCancellationException if the ad has not loaded in
                // time. The SDK load itself keeps going and can still set ad and clear isLoadingAd
                // later.
                withTimeout(withTimeoutInMillisecond) {
                    result = asyncLoadAd.await()
                }
            } else {
                result = asyncLoadAd.await()
            }
            Log.d("appdebug", "returning FROM Loading APP Open Ad")
            return result
        }

        /**
         * Shows the ad if one isn't already showing.
         */
        fun showAdIfAvailable(
            activity: Activity,
            onShowAdCompleteListener: OnShowAdCompleteListener) {
            // If the app open ad is already showing, do not show the ad again.
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.")
                return
            }

            // If the app open ad is not available yet, invoke the callback then load the ad.
            if (!isAdAvailable) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.")
                // The caller is told to continue immediately; the load that follows does not delay
                // it.
                onShowAdCompleteListener.onShowAdComplete()
                // There is no timeout here, so this coroutine waits as long as the SDK takes to
                // report.
                scope.launch {
                    loadOpenAppAd(activity, null)
                }
                return
            }

            Log.d("AppOpenAdManager", "Will show ad.")
            ad!!.setFullScreenContentCallback(
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Set the reference to null so isAdAvailable returns false.
                        ad = null
                        isShowingAd = false
                        Log.d("AppOpenAdManager", "on APPOpenAd DismissedFullScreenContent.")
                        // The listener runs before the reload starts, so the caller resumes
                        // without waiting for the next ad.
                        onShowAdCompleteListener.onShowAdComplete()
                        scope.launch {
                            // Bounded at 5000 ms. A timeout cancels only this coroutine, since
                            // TimeoutCancellationException is a cancellation.
                            loadOpenAppAd(activity, 5000L)
                        }
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        ad = null
                        isShowingAd = false
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.message)
                        onShowAdCompleteListener.onShowAdComplete()
                        scope.launch {
                            loadOpenAppAd(activity, 5000L)
                        }
                    }

                    override fun onAdShowedFullScreenContent() {
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.")
                    }
                })
            // Set before show, so activities started while the ad is up do not replace
            // currentActivity, and a second call returns early.
            isShowingAd = true
            ad!!.show(activity)
        }
    }

}
