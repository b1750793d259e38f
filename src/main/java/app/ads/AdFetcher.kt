package app.ads

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.cyravel.mostPopularRingtonesFree.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.norlerel.apps.BaseApplication
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

object AdFetcher {

    private val nativeAds: ArrayList<NativeAd> = ArrayList()
    private var interstitialAd: InterstitialAd? = null
    private var rewardedAd: RewardedAd? = null
    private val nativeAdOptions: NativeAdOptions =
        NativeAdOptions.Builder().setRequestMultipleImages(false)
            .setMediaAspectRatio(3)
            .build()

    // Fullscreen callback class
    private val fullScreenCallback = FullScreenCallback()

    // -------------------------NATIVE INLINE ADS WORK BEGINS--------------------------------------

    /**
     * Given a template view, populate each of it's assets (from the native ad) with the
     * ad's assets. It also hides the assets if they are null.
     *
     * @param nativeAdView the template for populating ad data.
     */
    private fun bindNativeAdView(nativeAdView: NativeAdView) {
        // With no loaded ads the view stays unbound and the caller still gets the plain template.
        val nativeAd = nextNativeAd() ?: return
        nativeAdView.mediaView = nativeAdView.findViewById(R.id.native_ad_media)

        // Media and icon use GONE to collapse their space; the text fields below use INVISIBLE and
        // keep theirs.
        nativeAdView.mediaView?.visibility =
            if (nativeAd.mediaContent == null) View.GONE else View.VISIBLE

        // set the headline
        nativeAdView.headlineView = nativeAdView.findViewById(R.id.native_ad_headline)
        (nativeAdView.headlineView as? TextView)?.text = nativeAd.headline

        // set the body
        nativeAdView.bodyView = nativeAdView.findViewById(R.id.native_ad_body)
        if (nativeAd.body == null) {
            nativeAdView.bodyView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.bodyView?.visibility = View.VISIBLE
            (nativeAdView.bodyView as? TextView)?.text = nativeAd.body
        }

        // set the call to action
        nativeAdView.callToActionView = nativeAdView.findViewById(R.id.native_ad_call_to_action)
        if (nativeAd.callToAction == null) {
            nativeAdView.callToActionView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.callToActionView?.visibility = View.VISIBLE
            (nativeAdView.callToActionView as? Button)?.text = nativeAd.callToAction
        }

        //set the app icon
        nativeAdView.iconView = nativeAdView.findViewById(R.id.native_ad_icon)
        if (nativeAd.icon == null) {
            nativeAdView.iconView?.visibility = View.GONE
        } else {
            (nativeAdView.iconView as? ImageView)?.setImageDrawable(nativeAd.icon?.drawable)
            nativeAdView.iconView?.visibility = View.VISIBLE
        }

        // set the price
        nativeAdView.priceView = nativeAdView.findViewById(R.id.native_ad_price)
        if (nativeAd.price == null) {
            nativeAdView.priceView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.priceView?.visibility = View.VISIBLE
            (nativeAdView.priceView as? TextView)?.text = nativeAd.price
        }

        // set the store for downloading app
        nativeAdView.storeView = nativeAdView.findViewById(R.id.native_ad_store)
        if (nativeAd.store == null) {
            nativeAdView.storeView?.visibility = View.INVISIBLE
        } else {
            nativeAdView.storeView?.visibility = View.VISIBLE
            (nativeAdView.storeView as? TextView)?.text = nativeAd.store
        }

        // Set the STAR rating
        nativeAdView.starRatingView = nativeAdView.findViewById(R.id.native_ad_stars)
        if (nativeAd.starRating == null) {
            nativeAdView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (nativeAdView.starRatingView as? RatingBar)?.rating =
                nativeAd.starRating?.toFloat() ?: 0f
            nativeAdView.starRatingView?.visibility = View.VISIBLE
        }

        // set the advertiser
        nativeAdView.advertiserView = nativeAdView.findViewById(R.id.native_ad_advertiser)
        if (nativeAd.advertiser == null) {
            nativeAdView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (nativeAdView.advertiserView as? TextView)?.text = nativeAd.advertiser
            nativeAdView.advertiserView?.visibility = View.VISIBLE
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        nativeAdView.setNativeAd(nativeAd)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun hasNativeAds(): Boolean {
        return nativeAds.isNotEmpty()
    }

    /**
     * A banner goes under the record screen only in sessions where ads are served, which the
     * native ads loaded at start show.
     */
    fun shouldShowBanner(): Boolean {
        return hasNativeAds()
    }

    /**
     * @param context context used for inflating the layout
     * @param layoutResourceID layout that contains the native ad view
     */
    fun inflateNativeAdView(context: Context, layoutResourceID: Int): View {
        // first get the template layout which we want to show the ad in
        val template = LayoutInflater.from(context)
            .inflate(layoutResourceID, null) as ViewGroup
        // The layout must contain a NativeAdView with id native_ad_view, or this non-null
        // assignment throws. With a null parent the template stays unattached and its root layout
        // attributes are ignored.
        val nativeAdView: NativeAdView = template.findViewById(R.id.native_ad_view)!!
        bindNativeAdView(nativeAdView)
        return template
    }

    private var nativeAdIndex = 0

    /**
     * Hands out ads in rotation: with 3 ads it returns indexes 0, 1, 2, 0. The index wraps once it
     * is past the end, which also covers a list that shrank since the last call. An empty list
     * gives null without moving the index.
     */
    fun nextNativeAd(): NativeAd? {
        if (nativeAdIndex >= nativeAds.size) {
            nativeAdIndex = 0
        }
        return if (nativeAds.isNotEmpty()) nativeAds[nativeAdIndex++] else null
    }


    /**
     * Requests native ads and waits until they have finished loading, or until the given timeout runs out.
     * @param withTimeoutInMillisecond maximum time to wait, or null to wait until loading has finished
     * @return true if native ads were loaded
     */
    suspend fun loadNativeAds(
        context: Context,
        withTimeoutInMillisecond: Long? = null
    ): Boolean {
        // Each call starts from an empty list, so hasNativeAds is false until a new ad arrives.
        nativeAds.forEach { it.destroy() }
        nativeAds.clear()

        var isSuccessful = false

        val adsLoadedDeferred = CompletableDeferred<Boolean>() // this variable tells if the ads have finished loading or not. It must be completed to stop waiting.

        // Declared before the builder so the callback lambda can capture it; it gets a value once
        // build() returns.
        var adLoader: AdLoader? = null

        var failureCount = 0
        val loader =
            AdLoader.Builder(context, context.resources.getString(R.string.native_ad_id))
                .withNativeAdOptions(nativeAdOptions)
                .forNativeAd { nativeAd ->
                    // no need to keep the ad if the activity can no longer show it
                    if (RingtoneLibrary.isActivityFinishedOrDestroyed(context as Activity)) {
                        nativeAd.destroy() // dispose the surplus loaded ads
                        // Returning here leaves isSuccessful and the list untouched, so ads for a
                        // finished activity never reach nextNativeAd. The last ad still ends the wait.
                        if (adLoader?.isLoading != true) adsLoadedDeferred.complete(isSuccessful)
                        return@forNativeAd
                    }
                    isSuccessful = true // will be true when atleast 1 ad loads
                    nativeAds.add(nativeAd)
                    Log.d("appdebug", "The previous native ad loaded successfully. Ad added to list")
                    // After the last native ad is loaded, inform the AdLoader object that we are done.
                    if (adLoader?.isLoading != true) {
                        // Reached when the loader no longer reports loading, or while adLoader is
                        // still null; either way this ad is treated as the last one.
                        Log.d("appdebug", "The AdLoader has finished loading ads.")
                        adsLoadedDeferred.complete(true)
                    } else {
                        Log.d("appdebug", "The AdLoader is still loading ads..............")
                    }
                }
                .withAdListener(object : AdListener() {
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        // Handle the failure by logging, displaying an error image, etc.
                        val message = loadAdError.message
                        val cause = loadAdError.cause
                        val code = loadAdError.code
                        Log.e("appdebug", "Native ad failed to load. Reason is: $message|||cause:$cause|||code:$code")
                        // The threshold 3 matches the 3 ads requested by loadAds below.
                        failureCount++
                        if (failureCount >= 3) { // if all ads failed to load
                            adsLoadedDeferred.complete(false)
                        }
                        // complete() only takes effect once, so the first completion wins. With 3
                        // failures the deferred already holds false and this call changes nothing;
                        // with 2 ads and 1 failure, 1 + 2 >= 3 completes it with true.
                        if (failureCount + nativeAds.size >= 3) { // if atleast some ads loaded, but some ads failed to load
                            adsLoadedDeferred.complete(true)
                        }
                    }
                }) // end of builder
                .build()
        // Assigned before loadAds starts, so the forNativeAd callback reads isLoading from the
        // loader it belongs to.
        adLoader = loader

        // after this call, the ads will start loading
        loader.loadAds(AdRequest.Builder().build(), 3)

        // this if else block makes sure either ads are loaded or total timeout occurs
        if (withTimeoutInMillisecond != null) {
            // a certain amount of time has been given to wait for the ads to load.
            withTimeoutOrNull(withTimeoutInMillisecond) {
                // On timeout this assignment never runs, so the result is what the load callback
                // set: true if at least one ad arrived in time, otherwise the initial false.
                isSuccessful = adsLoadedDeferred.await()
            }
        } else {
            // no timeout given. So we wait indefinitely for ads be loaded
            isSuccessful = adsLoadedDeferred.await() // wait forever until complete is called
        }

        Log.d("appdebug", "returning FROM native ADS loading")
        return isSuccessful
    }

    // --------------------------NATIVE ADS INLINE WORK ENDS ----------------------------------

    //-------------------------INTERSTITIAL WORK BEGINS-------------------------------------
    fun loadInterstitialAd() {
        // A loaded ad is kept and reused; a new request goes out only after
        // setInterstitialAd(null).
        if (interstitialAd != null) {
            Log.d("appdebug", "onAdLoaded: INTERSTITIAL is ALREADY LOADED != null")
            return
        }
        InterstitialAd.load(
            BaseApplication.getInstance(),
            BaseApplication.getInstance().getString(R.string.interstitial_ad_id),
            AdRequest.Builder().build(),
            InterstitialCallback()
        )
    }


    /* returns true if the ad was shown false otherwise*/
    fun showInterstitialIfNeeded(
        context: Activity,
        interstitialAdEventListener: FullScreenContentCallback
    ): Boolean {
        // Get back to main count
        val noOfGetBackToMainActivity = AppPrefs.getBackToMainCount()
        Log.d("appdebug", "showInterstitialIfNeeded: noOfGetBackToMainActivity = $noOfGetBackToMainActivity")
        // Copied to a local because a mutable property cannot be smart-cast after the null check.
        val interstitialAd = interstitialAd
        // show the interstitial only on every second return to the main activity
        if (interstitialAd != null && (noOfGetBackToMainActivity % 2 == 0)) {
            // Even counts pass, including 0, the default and the value after resetBackToMainCount;
            // odd counts skip even when an ad is loaded.
            Log.d("appdebug", "showInterstitialIfNeeded: INTERSTITIAL NEEDS TO BE SHOWN")
            interstitialAd.fullScreenContentCallback = interstitialAdEventListener
            interstitialAd.show(context)
            return true
        } else {
            Log.d("appdebug", "showInterstitialIfNeeded: INTERSTITIAL WILL NOT BE SHOWN")
            return false
        }
    }
    //-------------------------INTERSTITIAL WORK ENDS----------------------------------------------


    // -------------------------REWARDED AD WORK BEGINS-------------------------------------------------------------------
    // getter method
    fun getRewardedAd() = rewardedAd

    fun loadRewardedAd() {
        // Same guard as loadInterstitialAd: a stored ad blocks a new request until it is set to
        // null.
        if (rewardedAd != null) {
            return
        }
        RewardedAd.load(
            BaseApplication.getInstance(),
            BaseApplication.getInstance().getString(R.string.rewarded_ad_id),
            AdRequest.Builder().build(),
            RewardedCallback()
        )
    }

    private class RewardedCallback : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d("appdebug", adError.toString())
            setRewardedAd(null)
        }

        override fun onAdLoaded(ad: RewardedAd) {
            Log.d("appdebug", "Ad was loaded.")
            setRewardedAd(ad)
            // Attaching the shared callback here lets the onAdDismissedFullScreenContent() handler clear the ad and request the
            // next one.
            getRewardedAd()?.fullScreenContentCallback = fullScreenCallback
        }
    }

    private class FullScreenCallback : FullScreenContentCallback() {
        override fun onAdClicked() {
            Log.d("appdebug", "Ad was clicked.")
        }

        override fun onAdDismissedFullScreenContent() {
            Log.d("appdebug", "Ad dismissed fullscreen content.")
            // Must be cleared first: loadRewardedAd returns early while rewardedAd is non-null, so
            // swapping these lines would stop the reload.
            setRewardedAd(null)
            loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.e("appdebug", "Ad failed to show fullscreen content.")
            // Unlike onAdDismissedFullScreenContent(), no reload follows here.
            setRewardedAd(null)
        }

        override fun onAdImpression() {
            Log.d("appdebug", "Ad recorded an impression.")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d("appdebug", "Ad showed fullscreen content.")
        }
    }

    fun setRewardedAd(rewardedAd: RewardedAd?) {
        this.rewardedAd = rewardedAd
    }
    // ------------------------REWARDED ADS WORK ENDS -------------------------------------------------------


    private class InterstitialCallback : InterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(loadAdError: LoadAdError) { super.onAdFailedToLoad(loadAdError)
            Log.d("appdebug", "onAdLoaded: INTERSTITIAL FAILED TO LOAD")
            // Clearing lets the next loadInterstitialAd call send a request instead of returning
            // early.
            setInterstitialAd(null)
        }

        override fun onAdLoaded(interstitial: InterstitialAd) {
            super.onAdLoaded(interstitial)
            Log.d("appdebug", "onAdLoaded: INTERSTITIAL LOADED")
            setInterstitialAd(interstitial)
        }
    }

    fun setInterstitialAd(interstitialAd: InterstitialAd?) {
        this.interstitialAd = interstitialAd
    }

    // --------------------------------- ALL ADS work ends -----------------------------------------------
}
